/*
 * Draws a row of 12 copies of an arrow bitmap, six on each side of a central gap, and highlights a
 * moving run of cells chosen by setProgress. onMeasure sizes the cells from the bitmap's aspect
 * ratio and the available height, and onDraw places each cell and sets its alpha.
 */
package com.live.screen.locker.wallpaper.applock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.live.screen.locker.wallpaper.applock.R;

public class UnlockAnimationView extends View {

    /**
     * Pixel spacing between the two halves; attributes can override it. The height below is the
     * fallback when the measure spec gives no height.
     */
    private int gap = 50;
    private int margin = 10;
    private int frameCount = 12;
    private Rect cellRect = new Rect();
    private Bitmap arrowBitmap;
    private int cellWidth;
    private Paint paint = new Paint();
    private int height = 32;
    private int progressFrame = 0;

    public UnlockAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_unlock_arrow);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.UnlockAnimationView);
            gap = (int) array.getDimension(R.styleable.UnlockAnimationView_arrowGap, 50);
            margin = (int) array.getDimension(R.styleable.UnlockAnimationView_arrowMargin, 10);
            array.recycle();
        }

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (arrowBitmap != null) {
            int h = MeasureSpec.getSize(heightMeasureSpec);
            if (h > 0) height = h;

            // Example: a 20×40 bitmap at height 32 gives a cellWidth of 16 and, with the default
            // margin and gap, a measured width of 16·12 + 10·2 + 50 = 262.
            int w = (int) (arrowBitmap.getWidth() / (float) arrowBitmap.getHeight() * height);
            cellWidth = w;
            setMeasuredDimension(w * frameCount + margin * 2 + gap, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (arrowBitmap == null || arrowBitmap.isRecycled()) return;

        for (int i = 0; i < frameCount; i ++) {
            if (i < frameCount/2) {
                cellRect.set(cellWidth * i, 0, cellWidth * (i + 1), height);
            } else {
                // Cells 6 to 11 start after the first six cells plus 2·margin + gap.
                int left = cellWidth * (frameCount / 2) + margin * 2 + gap;
                cellRect.set(left + cellWidth * (i - frameCount/2), 0,
                        left + cellWidth * (i - frameCount/2 + 1), height);
            }

            // Example: progressFrame 6 lights cell 6 at 255 and cell 9 at 210, and since cell 12
            // does not exist, the rest stay at 128. At progressFrame 0, the head cell stays at 128
            // while cells 3 and 6 get 210 and 170.
            if (i == progressFrame && progressFrame == 0) {
                paint.setAlpha(0x80);
            } else if (i == progressFrame) {
                paint.setAlpha(255);
            } else if (i == progressFrame + 3) {
                paint.setAlpha(210);
            } else if (i == progressFrame + 6) {
                paint.setAlpha(170);
            } else {
                paint.setAlpha(0x80);
            }

            canvas.drawBitmap(arrowBitmap, null, cellRect, paint);
        }
    }

    public void setProgress(float progress) {
        // Progress from 0 to 1 maps to frames 0 to 12. At 12, no cell matches, so every cell is
        // drawn at 128.
        progressFrame = (int) (frameCount * progress);
        invalidate();
    }
}
