package com.live.screen.locker.wallpaper.applock.rate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.live.screen.locker.wallpaper.applock.R;

/**
 * Opens a mail app on the feedback address, with the app, its version and the device filled in
 * and a line left for the user's suggestion.
 */
public class FeedbackLauncher {
    private Activity activity;

    public FeedbackLauncher(Activity activity) {
        this.activity = activity;
    }

    public void launch() {
        String appName = activity.getResources().getString(R.string.app_name);
        // 0 when the version lookup fails.
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mailto links.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
        intent.putExtra(Intent.EXTRA_CC, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "App Name: " + appName + " android " +
                "\nApp Version:" + versionCode +
                " \nSystem Version:" + Build.VERSION.RELEASE +
                " \nPhone:" + Build.MODEL +
                " \nYour Suggestion:\n");
        activity.startActivity(Intent.createChooser(intent, "Choose App"));
    }
}
