/*
 * Builds the top part of a lock screen from the view_locker_top layout. It shows time, weekday and
 * date texts refreshed every 15 seconds, flashlight and camera buttons, and an optional pulsing
 * unlock ball with an arrow strip. Every touch is forwarded to LockerTopListener, and a drag of
 * 100 px or more that starts in the lower half is also reported as a swipe. init wires everything
 * and starts the refresh loop and the animations; releaseAnimations, also run on detach, stops
 * both.
 */
package com.live.screen.locker.wallpaper.applock.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.util.DateTimeHelper;

import java.util.List;

/**
 * The locker top main view.
 */
public class LockerTopView extends FrameLayout implements View.OnClickListener {

    private UnlockBallView ballView;
    private UnlockAnimationView animationView;
    private TextView timeText;
    private TextView dayText;
    private TextView dataText;
    private AnimatorSet animatorSet;
    private LockerTopListener listener;

    /**
     * Re-posts itself every 15000 ms, so once init posts it, the texts keep refreshing until
     * releaseAnimations removes the callback.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshTexts();
            postDelayed(refreshRunnable, 15000);
        }
    };
    private boolean timeRefreshing = false;

    public LockerTopView(Context context) {
        super(context);
        init(context, null);
    }

    public LockerTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LockerTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAnimations();
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_locker_top, this, true);

        // The defaults depend on the source. With no attrs the ball shows, while with attrs but no
        // showBall attribute it is hidden. A value of -1 means the size or margin from the layout
        // is kept.
        boolean showBall = true;
        float timeTopSpace = -1;
        int timeTextSize = -1;
        int dayTextSize = -1;

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LockerTopView);
            showBall = array.getBoolean(R.styleable.LockerTopView_showBall, false);
            timeTopSpace = array.getDimension(R.styleable.LockerTopView_timeMarginTop, -1);
            // Text sizes are read as plain integers and applied through TextView.setTextSize,
            // which treats them as scaled-pixel units.
            timeTextSize = array.getInt(R.styleable.LockerTopView_timeTextSize, -1);
            dayTextSize = array.getInt(R.styleable.LockerTopView_weekdayTextSize, -1);
            array.recycle();
        }

        ballView = findViewById(R.id.unlock_icon);
        animationView = findViewById(R.id.lock_animation);
        // The animations are built and started only when the ball is shown, so animatorSet stays
        // null otherwise.
        if (showBall) {
            ballView.setVisibility(View.VISIBLE);

            setupAnimations();
            animatorSet.start();
        } else {
            ballView.setVisibility(View.GONE);
        }

        findViewById(R.id.flashlight_icon).setOnClickListener(this);
        findViewById(R.id.camera_icon).setOnClickListener(this);

        dayText = findViewById(R.id.dayText);
        timeText = findViewById(R.id.timeText);
        setTimeTopSpace(timeTopSpace);
        dataText = findViewById(R.id.dataText);
        setTextSizes(timeTextSize, dayTextSize);

        // The first refresh runs from the message queue rather than during construction.
        post(refreshRunnable);
    }

    private void setTextSizes(int timeSize, int daySize) {
        if (timeText != null && timeSize > 0) {
            timeText.setTextSize(timeSize);
        }
        if (dayText != null && daySize > 0) {
            dayText.setTextSize(daySize);
        }
        // The date text shares the weekday size.
        if (dataText != null && daySize > 0) {
            dataText.setTextSize(daySize);
        }
    }

    private void setTimeTopSpace(float top) {
        LinearLayout container = findViewById(R.id.timeContainer);
        if (container != null && top >= 0) {
            // The cast expects FrameLayout.LayoutParams on the container; top is a pixel dimension
            // truncated to int.
            FrameLayout.LayoutParams params = (LayoutParams) container.getLayoutParams();
            if (params != null) {
                params.topMargin = (int) top;
                container.setLayoutParams(params);
            }
        }
    }

    private void setupAnimations() {
        // fade the two rings of the ball in and out
        ValueAnimator ringAnimator = ValueAnimator.ofInt(0, 10);
        ringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Example: value 5 gives percent 0.5, inner ring alpha (1 − 0.3)·255 = 178 and
                // outer ring 0.3·255 = 76. Value 0 gives 255 and 153; value 10 gives 102 and 0.
                float percent = value / 10.0f;
                if (percent > 1) percent = 1;

                if (ballView != null) {
                    ballView.setAlphas((int) ((1.0f - 0.6f * percent) * 255.0f),
                        (int) (255.0f * (0.6f * (1.0f - percent))));
                }
            }
        });
        // With reverse repeat, the alphas rise and fall, taking 750 ms in each direction.
        ringAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ringAnimator.setRepeatMode(ValueAnimator.REVERSE);
        ringAnimator.setDuration(750);

        // Each value v becomes percent v/12, which setProgress turns back into frame index v. The
        // highlight therefore steps across all 12 cells every 1500 ms and then restarts at 0.
        ValueAnimator arrowAnimator = ValueAnimator.ofInt(0, 12);
        arrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                float percent = value / 12.0f;
                if (percent > 1) percent = 1;

                if (animationView != null) {
                    animationView.setProgress(percent);
                }
            }
        });
        arrowAnimator.setRepeatCount(ValueAnimator.INFINITE);
        arrowAnimator.setDuration(1500);

        animatorSet = new AnimatorSet();
        // Both animators run at once under one set, so releaseAnimations can cancel them together.
        animatorSet.playTogether(ringAnimator, arrowAnimator);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private float downY, downX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener sees every event, including those in the upper half that never start a
        // swipe.
        if (listener != null) {
            listener.onTouch(event);
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            // Returning true claims the gesture, so the matching up or cancel event is delivered
            // here. A down in the upper half falls through to super.
            if (event.getY() >= getHeight() / 2) {
                downX = event.getX();
                downY = event.getY();
                return true;
            }
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            float upX = event.getX();
            float upY = event.getY();
            // Example: a down at (200, 900) and an up at (230, 780) give dy = 120, so onSwipe
            // fires. A cancel counts like an up, and movement is measured from the last recorded
            // down point.
            if (Math.abs(upY - downY) >= 100 || Math.abs(upX - downX) >= 100) {
                if (listener != null) {
                    listener.onSwipe();
                }
            }
            break;
        }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void refreshTexts() {
        // The text comes from DateTimeHelper on each refresh.
        dayText.setText(DateTimeHelper.getDayText());
        timeText.setText(DateTimeHelper.getTimeText(getContext()));
        dataText.setText(DateTimeHelper.getDateText());
    }

    public void releaseAnimations() {
        // Each child animator is cancelled and stripped of its listeners, and then the set itself.
        // The set is nulled, so a second call skips this block.
        if (animatorSet != null) {
            List<Animator> animators = animatorSet.getChildAnimations();
            if (animators != null) {
                for (Animator animator : animators) {
                    animator.cancel();
                    animator.removeAllListeners();
                }
                animators.clear();
            }

            animatorSet.cancel();
            animatorSet.removeAllListeners();
            animatorSet = null;
        }

        if (refreshRunnable != null) {
            // Removing the pending post ends the 15 s loop. refreshRunnable is nulled, so repeated
            // calls do nothing here.
            removeCallbacks(refreshRunnable);
            refreshRunnable = null;
        }
    }

    public void setListener(LockerTopListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Click ids map to the matching listener callbacks; with no listener set, the click is
        // ignored.
        switch (v.getId()) {
        case R.id.flashlight_icon:
            if (listener != null) {
                listener.onFlashlightClick();
            }
            break;
        case R.id.camera_icon:
            if (listener != null) {
                listener.onCameraClick();
            }
            break;
        default:
            break;
        }
    }

    public interface LockerTopListener {
        void onSwipe();

        void onTouch(MotionEvent event);

        void onCameraClick();

        void onFlashlightClick();
    }
}
