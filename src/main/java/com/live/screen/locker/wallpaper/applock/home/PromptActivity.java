/*
 * Shows one text prompt passed in the launching intent, and closes when the prompt view reports a
 * close or the back key is pressed. The text must be read before setupPromptView runs, because
 * that method hands it to the view.
 */
package com.live.screen.locker.wallpaper.applock.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.widget.PromptView;
import com.umeng.analytics.MobclickAgent;

public class PromptActivity extends FragmentActivity {
    private String promptText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentText();
        setupPromptView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 读取从Intent中传入的字符串
     */
    protected void readIntentText() {
        final Intent intent = getIntent();

        // getStringExtra returns null when the text_prompt extra is absent, and that null is
        // passed on to the view.
        promptText = intent.getStringExtra("text_prompt");
    }

    /**
     * 显示PromptView
     */
    protected void setupPromptView() {
        setContentView(R.layout.activity_prompt);
        PromptView promptView = findViewById(R.id.view_prompt);
        promptView.setPromptText(promptText);
        promptView.setPromptCloseListener(new PromptView.PromptCloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and returns true, so the key is consumed instead of
        // going on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
