/*
 * Bottom-anchored share dialog with four buttons. Three target a fixed social app package and one
 * leaves the target open, and all of them send the same plain-text message: string resources plus
 * a store link to this app's own package. The constructor inflates the layout once, onCreate
 * attaches it and wires every button to one shared listener, and show() starts a slide-up
 * animation on that same view before the dialog appears. The listener maps the clicked button to a
 * package name and hands off to share(), which checks installation through isAppInstalled() before
 * sending an ACTION_SEND intent.
 */
package com.live.screen.locker.wallpaper.applock.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;

public class ShareAppDialog extends Dialog {

    private View shareView;

    public ShareAppDialog(Context context) {
        super(context, R.style.DialogTheme);

        // Inflated with a null parent so it can be passed to setContentView later; show() animates
        // this same instance.
        shareView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_app, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(shareView);

        findViewById(R.id.share_to_insta).setOnClickListener(shareClickListener);
        findViewById(R.id.share_to_facebook).setOnClickListener(shareClickListener);
        findViewById(R.id.share_to_twitter).setOnClickListener(shareClickListener);
        findViewById(R.id.share_to_more).setOnClickListener(shareClickListener);

        // Runs after setContentView, so the attributes apply to the window now holding the
        // content.
        applyWindowLayout();
    }

    /**
     * Pins the window to the bottom edge at full screen width, with its height following the
     * content.
     */
    private void applyWindowLayout() {
        Window window = getWindow();
        // With no window there is nothing to adjust, so the default layout is kept.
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

        // The animation starts offset downward by the dialog_share_app_h dimension and ends at 0,
        // so over 200 ms the content slides up into place from below.
        if (shareView != null) {
            //  init animation
            TranslateAnimation ta = new TranslateAnimation(0,
                    0, getContext().getResources().getDimension(R.dimen.dialog_share_app_h), 0);
            ta.setDuration(200);
            shareView.setAnimation(ta);

            ta.start();
        }

        super.show();
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every branch builds the same subject and text; only the target package differs. The
            // last branch passes null so any app that handles the intent can receive it.
            switch (v.getId()) {
                case R.id.share_to_insta:
                    share(getContext(), "com.instagram.android", getContext().getResources().getString(R.string.share_title),
                            getContext().getResources().getString(R.string.share_content) + getShareUrl());
                    break;

                case R.id.share_to_facebook:

                    share(getContext(), "com.facebook.katana", getContext().getResources().getString(R.string.share_title),
                            getContext().getResources().getString(R.string.share_content) + getShareUrl());

                    break;

                case R.id.share_to_twitter:

                    share(getContext(), "com.twitter.android", getContext().getResources().getString(R.string.share_title),
                            getContext().getResources().getString(R.string.share_content) + getShareUrl());
                    break;

                case R.id.share_to_more:

                    share(getContext(), null, getContext().getResources().getString(R.string.share_title),
                            getContext().getResources().getString(R.string.share_content) + getShareUrl());
                    break;


            }
        }
    };

    /**
     * Store link for whatever package this app runs under, e.g. a package com.example.app gives
     * ...details?id=com.example.app.
     */
    private String getShareUrl() {
        return "https://play.google.com/store/apps/details?id=" + getContext().getPackageName();
    }

    /**
     * Returns true only when startActivity returns without throwing. It returns false after a
     * short toast when a named package isn't installed, and false when any exception occurs, such
     * as no activity accepting the intent. The listener ignores the result.
     */
    private boolean share(Context context, String packagename, String subject, String text) {
        try {
            // A null or empty package skips the install check.
            if (!TextUtils.isEmpty(packagename)) {
                if (!isAppInstalled(context, packagename)) {
                    Toast.makeText(context, "install app first", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // Setting the package sends the intent straight to that app instead of letting the
            // system pick a target.
            if (packagename != null) {
                intent.setPackage(packagename);
            }
            // NEW_TASK lets startActivity succeed when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;

        }
    }

    /**
     * Looks the package up with flags 0. NameNotFoundException is swallowed and leaves packageInfo
     * null, which becomes false.
     */
    private Boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }
}
