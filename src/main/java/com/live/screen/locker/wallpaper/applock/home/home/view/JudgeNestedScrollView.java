/*
 * Vertical NestedScrollView that declines to intercept gestures that are more horizontal than
 * vertical, so horizontally scrolling children inside it keep those gestures. It sums the absolute
 * x and y movement since ACTION_DOWN and compares the totals on every move. setNeedScroll(false)
 * stops it from intercepting any move.
 */
package com.live.screen.locker.wallpaper.applock.home.home.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class JudgeNestedScrollView extends NestedScrollView {

    private boolean needScroll = true;
    private float lastX;
    private float lastY;
    private float horizontalDistance;
    private float verticalDistance;
    private int edgeSlop;
    private OnJudgeScrollListener listener;

    public JudgeNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JudgeNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setJudgeNestedScrollViewListener(OnJudgeScrollListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        edgeSlop = configuration.getScaledEdgeSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                horizontalDistance = verticalDistance = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                // Totals grow by absolute steps, so back-and-forth motion still counts: moves of
                // (+10, +3) then (-8, +2) give 18 horizontal against 5 vertical, and the event is
                // left to the child.
                horizontalDistance += Math.abs(curX - lastX);
                verticalDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // Leave mostly horizontal gestures, and all of them while scrolling is off, to the
                // children
                if (horizontalDistance > verticalDistance || !needScroll) {
                    return false;
                }
                break;
        }
        // Other actions and vertical-dominant moves use the default decision, but a two-pointer
        // event is intercepted regardless.
        return super.onInterceptTouchEvent(ev) || ev.getPointerCount() == 2;
    }

    public void setNeedScroll(boolean needScroll) {
        this.needScroll = needScroll;
    }

    public interface OnJudgeScrollListener {
    }
}
