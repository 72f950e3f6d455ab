/*
 * Checks and requests the floating-window permission on two manufacturers' ROMs. The check reads
 * the app-op through RomDetector. grant opens the vendor's floating-window list and returns false
 * when that screen cannot start.
 */
package com.live.screen.locker.wallpaper.applock.permission.special.rom;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * OPPO and vivo: the floating window switches are listed in their security apps.
 */
public class OtherRomPermission {

    public static boolean checkPermission(Context context) {
        return RomDetector.checkOverlayOp(context);
    }

    public static boolean grant(Context context) {
        Intent intent = new Intent();
        // Any manufacturer that does not match this name gets the other vendor's screen.
        if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
            intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        } else {
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager");
        }
        return RomDetector.startSettings(context, intent);
    }
}
