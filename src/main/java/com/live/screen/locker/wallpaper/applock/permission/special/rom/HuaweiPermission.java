package com.live.screen.locker.wallpaper.applock.permission.special.rom;

import android.content.Context;
import android.content.Intent;

/**
 * EMUI: the floating window switches are listed in the Huawei phone manager.
 */
public class HuaweiPermission {

    public static boolean checkPermission(Context context) {
        return RomDetector.checkOverlayOp(context);
    }

    public static boolean grant(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
        return RomDetector.startSettings(context, intent);
    }
}
