/*
 * Draws text with a dark translucent outline. It keeps a second TextView built from the same
 * attributes, paints it in stroke style and draws it under this view's own text. Size, layout
 * params, text, measurement and layout are copied across to the second view so both glyph runs
 * line up.
 */
package com.live.screen.locker.wallpaper.applock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class StrokeTextView extends TextView
{

    private TextView strokeView = null;

    public StrokeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        strokeView = new TextView(context, attrs);
        setupStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        strokeView = new TextView(context, attrs, defStyle);
        setupStroke();
    }

    public void setupStroke()
    {
        TextPaint paint = strokeView.getPaint();
        // A stroke width of 0 draws a hairline outline. Gravity is copied only here, so later
        // gravity changes are not mirrored.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(Color.parseColor("#88000000"));
        strokeView.setGravity(getGravity());
    }

    @Override
    public void setTextSize(float size)
    {
        strokeView.setTextSize(size);
        super.setTextSize(size);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        CharSequence t = strokeView.getText();
        // The text is synced at measure time, since setText itself is not overridden; any change
        // triggers a redraw.
        if (t == null || !t.equals(getText()))
        {
            strokeView.setText(getText());
            postInvalidate();
        }
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        strokeView.layout(l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The outline is drawn first, so the filled text lands on top of it.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

}
