/*
 * Draws a ball icon centred in the view, with two white rings around it whose transparency
 * setAlphas changes, so an animator can pulse them. All sizes come from the measured width alone,
 * so the drawing is laid out as a square.
 */
package com.live.screen.locker.wallpaper.applock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.live.screen.locker.wallpaper.applock.R;

public class UnlockBallView extends View {

    private Bitmap iconBitmap;
    private Paint paint = new Paint();
    /**
     * Both rings start fully opaque until setAlphas is called.
     */
    private int innerRingAlpha = 255;
    private int outerRingAlpha = 255;

    public UnlockBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.UnlockBallView);
            int resId = array.getResourceId(R.styleable.UnlockBallView_ballIcon, -1);
            // With no attrs, the bitmap stays null and onDraw draws nothing.
            iconBitmap = BitmapFactory.decodeResource(getResources(), resId);
            array.recycle();
        }

        paint.setAntiAlias(true);
        paint.setDither(true);
        // The stroke is 4 px wide, and the radii in onDraw are reduced by 4, so the outer ring
        // stays inside the view.
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setAlphas(int inner, int outer) {
        innerRingAlpha = inner;
        outerRingAlpha = outer;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (iconBitmap == null || iconBitmap.isRecycled()) return;

        int w = getMeasuredWidth();

        // Example: w = 100 gives a 60 px icon at (20, 20), a ring of radius 36 using
        // innerRingAlpha and one of radius 46 using outerRingAlpha.
        float iconSize = w * 0.6f;
        float left = (w - iconSize)/2;
        float top = (w - iconSize)/2;
        RectF rect = new RectF(left, top, left + iconSize, top + iconSize);
        // The icon is drawn with the same paint, so it takes whatever alpha the paint holds at
        // that moment.
        canvas.drawBitmap(iconBitmap, null, rect, paint);

        paint.setAlpha(innerRingAlpha);
        canvas.drawCircle(w / 2, w / 2, w * 0.8f / 2 - 4, paint);
        paint.setAlpha(outerRingAlpha);
        canvas.drawCircle(w / 2, w / 2, w / 2 - 4, paint);
        // The alpha is reset so that the icon is drawn opaque in the next draw.
        paint.setAlpha(255);
    }
}
