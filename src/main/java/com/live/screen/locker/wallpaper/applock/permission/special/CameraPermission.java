/*
 * Wraps the camera runtime permission as a BasePermission entry: checkPermission and the static
 * isCameraPermissionGranted both ask PermissionUtils about android.permission.CAMERA, and grant
 * defers to the base class only while that check still fails.
 */
package com.live.screen.locker.wallpaper.applock.permission.special;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.permission.PermissionUtils;

public class CameraPermission extends BasePermission {
    public CameraPermission(String title, String description, int iconRes) {
        super(title, description, iconRes);
    }

    @Override
    public boolean checkPermission(Context context) {
        return PermissionUtils.hasPermissions(context, new String[]{"android.permission.CAMERA"});
    }

    @Override
    public void grant(Context context) {
        if (!checkPermission(context)) {
            super.grant(context);
        }
    }

    public static boolean isCameraPermissionGranted(Context context) {
        return PermissionUtils.hasPermissions(context, new String[]{"android.permission.CAMERA"});
    }
}
