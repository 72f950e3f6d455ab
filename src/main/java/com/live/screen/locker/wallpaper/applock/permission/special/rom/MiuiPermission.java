package com.live.screen.locker.wallpaper.applock.permission.special.rom;

import android.content.Context;
import android.content.Intent;

/**
 * MIUI: the floating window switch is on the app's page of the MIUI permission editor.
 */
public class MiuiPermission {

    public static boolean checkPermission(Context context) {
        return RomDetector.checkOverlayOp(context);
    }

    public static boolean grant(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return RomDetector.startSettings(context, intent);
    }
}
