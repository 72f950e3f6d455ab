package com.live.screen.locker.wallpaper.applock.permission.special.rom;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Tells the ROM by the device manufacturer, and holds what the ROM helpers share.
 */
public class RomDetector {

    public static boolean isMiui() {
        return isManufacturer("Xiaomi");
    }

    public static boolean isMeizu() {
        return isManufacturer("Meizu");
    }

    public static boolean isHuawei() {
        return isManufacturer("HUAWEI");
    }

    public static boolean isQihoo360() {
        return isManufacturer("QiKU") || isManufacturer("360");
    }

    /**
     * OPPO and vivo keep the floating window switch in their own security apps.
     */
    public static boolean isOtherRom() {
        return isManufacturer("OPPO") || isManufacturer("vivo");
    }

    public static boolean isStockAndroid() {
        return isManufacturer("Google");
    }

    private static boolean isManufacturer(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Reads the floating window op (24, OP_SYSTEM_ALERT_WINDOW) for this app. Before API 19 there
     * are no app ops and the window is always allowed.
     */
    static boolean checkOverlayOp(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            return (Integer) checkOp.invoke(manager, 24, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e("HHHH", Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Returns false when the ROM has no screen for the intent.
     */
    static boolean startSettings(Context context, Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e("HHHH", Log.getStackTraceString(e));
            return false;
        }
    }
}
