/*
 * Wraps external storage access as a BasePermission entry, passing the read and write storage
 * permissions together to PermissionUtils for every check.
 */
package com.live.screen.locker.wallpaper.applock.permission.special;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.permission.PermissionUtils;

public class StoragePermission extends BasePermission {
    public StoragePermission(String title, String description, int iconRes) {
        super(title, description, iconRes);
    }

    @Override
    public boolean checkPermission(Context context) {
        return PermissionUtils.hasPermissions(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    @Override
    public void grant(Context context) {
        // Skips the base class request once PermissionUtils reports the permissions as held, so
        // repeated grant calls then do nothing.
        if (!checkPermission(context)) {
            super.grant(context);
        }
    }

    public static boolean isStorageGranted(Context context) {
        // Same check as checkPermission, callable without an instance.
        return PermissionUtils.hasPermissions(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
    }
}
