package com.live.screen.locker.wallpaper.applock.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 权限申请工具类
 */
public class PermissionUtils {

    /**
     * Storage and camera permissions.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    /**
     * Requests the given permissions on Android M and above.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below M nothing is requested and no result callback follows. Callers should check
        // hasPermissions first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Check if all the given permissions have been granted
     *
     * @param permissions the permissions to check
     * @return True below Android M or if every permission is
     * {@link PackageManager#PERMISSION_GRANTED}.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // API 23 is M. Below it, permissions are granted at install time, so none are checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // An empty array grants trivially and returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if a rationale should be shown for all the given permissions.
     *
     * @param activity {@link Activity} used to call
     * {@link ActivityCompat#shouldShowRequestPermissionRationale(Activity, String)}.
     * @return false if any permission needs no rationale, true otherwise
     * (also when the activity is null or no permissions are given).
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        // permissions must be non-null whenever activity is non-null. The loop stops at the first
        // permission that needs no rationale.
        if (activity != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        permissions[i])) {
                    return false;
                }
            }
        }
        return true;
    }
}
