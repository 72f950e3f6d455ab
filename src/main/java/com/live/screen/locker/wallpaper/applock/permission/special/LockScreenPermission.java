/*
 * Tracks the show-on-lock-screen step through a stored flag rather than a system query: grant
 * writes true under "ShowOnLockScreen" in the "LockerPermission" preferences before handing off to
 * the base class, and isLockScreenGranted reads it back with a default of false. checkPermission
 * always returns false.
 */
package com.live.screen.locker.wallpaper.applock.permission.special;

import android.content.Context;
import android.os.Build;

import com.live.screen.locker.wallpaper.applock.util.PrefUtils;

public class LockScreenPermission extends BasePermission {
    public LockScreenPermission(String title, String description, int iconRes) {
        super(title, description, iconRes);
    }

    @Override
    public boolean checkPermission(Context context) {
        return false;
    }

    @Override
    public void grant(Context context) {
        PrefUtils.putBoolean(context, "LockerPermission", "ShowOnLockScreen", true);
        super.grant(context);
    }

    public static boolean isLockScreenGranted(Context context) {
        return PrefUtils.getBoolean(context, "LockerPermission", "ShowOnLockScreen", false);
    }

    public static boolean isXiaomiDevice() {
        // Exact, case-sensitive comparison of Build.MANUFACTURER against a single maker name.
        return Build.MANUFACTURER.equals("Xiaomi");
    }
}
