/*
 * Shows a prompt message from the view_prompt layout together with an OK button. Tapping the
 * button calls the PromptCloseListener if one is set, and setPromptText replaces the message.
 */
package com.live.screen.locker.wallpaper.applock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.live.screen.locker.wallpaper.applock.R;

public class PromptView extends RelativeLayout {

    private View okButton;
    private PromptCloseListener closeListener;

    /**
     * Every constructor goes through the three-argument one, so the layout is inflated once per
     * instance.
     */
    public PromptView(Context context) {
        this(context, null);
    }

    public PromptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setPromptCloseListener(PromptCloseListener l) {
        this.closeListener = l;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_prompt, this, true);

        okButton = findViewById(R.id.txt_ok);
        // The listener is read at click time, so it can be set or replaced after construction.
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    public void setPromptText(String text) {
        // The text view is looked up on every call rather than cached.
        TextView textView = findViewById(R.id.txt_prompt);
        textView.setText(text);
    }

    public interface PromptCloseListener {
        void onClose();
    }
}
