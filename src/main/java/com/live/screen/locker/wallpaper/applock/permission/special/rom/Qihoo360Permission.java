/*
 * Checks the floating-window app-op through RomDetector, and grants it by opening an overlay
 * screen of the system settings app. grant returns false when that screen cannot be started.
 */
package com.live.screen.locker.wallpaper.applock.permission.special.rom;

import android.content.Context;
import android.content.Intent;

/**
 * 360 OS: the floating window switches are listed in its settings app.
 */
public class Qihoo360Permission {

    public static boolean checkPermission(Context context) {
        return RomDetector.checkOverlayOp(context);
    }

    public static boolean grant(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        return RomDetector.startSettings(context, intent);
    }
}
