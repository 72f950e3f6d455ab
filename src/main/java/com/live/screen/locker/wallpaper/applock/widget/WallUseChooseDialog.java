/*
 * Bottom-anchored dialog asking where a wallpaper should be applied, reporting the pick as an
 * integer code to a registered listener. Inflation happens in the constructor, attaching and
 * button wiring in onCreate, and the slide-up animation in show(). Each of the three choice
 * buttons dismisses the dialog before calling the listener, while the cancel icon only dismisses.
 */
package com.live.screen.locker.wallpaper.applock.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;

/**
 * 底部壁纸使用选择对话框
 */
public class WallUseChooseDialog extends Dialog {

    private View contentView;
    /**
     * Optional; with none set, every button just closes the dialog.
     */
    private OnUseChoiceListener listener;

    public WallUseChooseDialog(Context context) {
        super(context, R.style.DialogTheme);

        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wall_use_choose, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentView);

        findViewById(R.id.use_both).setOnClickListener(clickListener);
        findViewById(R.id.use_desk).setOnClickListener(clickListener);
        findViewById(R.id.use_lock).setOnClickListener(clickListener);
        findViewById(R.id.cancel_icon).setOnClickListener(clickListener);

        applyWindowLayout();
    }

    private void applyWindowLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ScreenUtils.getScreenWidth(getContext());
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void show() {

        // Offsets the content downward by the dialog_wall_use_choose_h dimension and slides it
        // back to 0 over 200 ms.
        if (contentView != null) {
            //  init animation
            TranslateAnimation ta = new TranslateAnimation(0,
                    0, getContext().getResources().getDimension(R.dimen.dialog_wall_use_choose_h), 0);
            ta.setDuration(200);
            contentView.setAnimation(ta);

            ta.start();
        }

        super.show();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Codes follow the interface doc: use_desk gives 0, use_lock 1, use_both 2. Dismiss is
            // called before the listener in every choice branch.
            switch (v.getId()) {
                case R.id.use_both :
                    dismiss();
                    if (listener != null) {
                        listener.onChoice(2);
                    }
                    break;
                case R.id.use_desk :
                    dismiss();
                    if (listener != null) {
                        listener.onChoice(0);
                    }
                    break;
                case R.id.use_lock :
                    dismiss();
                    if (listener != null) {
                        listener.onChoice(1);
                    }
                    break;
                // Cancel closes without calling the listener, so the caller gets no callback for
                // it.
                case R.id.cancel_icon :
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Read at click time, so it can be set before or after show().
     */
    public void setListener(OnUseChoiceListener listener) {
        this.listener = listener;
    }

    public interface  OnUseChoiceListener {
        /**
         *
         * @param choice 0 : desk 1 : lock 2 : both
         */
        void onChoice(int choice);
    }
}
