package com.live.screen.locker.wallpaper.applock.permission.special.rom;

import android.content.Context;
import android.content.Intent;

/**
 * Flyme: the floating window switch is on the app's page of the Meizu security app.
 */
public class MeizuPermission {

    public static boolean checkPermission(Context context) {
        return RomDetector.checkOverlayOp(context);
    }

    public static boolean grant(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        return RomDetector.startSettings(context, intent);
    }
}
