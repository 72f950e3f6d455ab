/*
 * Camera2 lookups that find the camera to use as a flash and fetch the CameraManager system
 * service.
 */
package com.live.screen.locker.wallpaper.applock.util.flash;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;

/**
 * Some utility functions for Camera.
 */
public final class CameraUtils {

    /**
     * Returns the first id in getCameraIdList order whose camera reports a flash and faces back,
     * so a front flash is never picked. Returns null for a null manager, when no camera matches,
     * or when reading the cameras throws CameraAccessException.
     */
    public static String findFlashCameraId(CameraManager cameraManager) {
        if (cameraManager != null) {
            try {
                for (String id : cameraManager.getCameraIdList()) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                    Boolean isFlashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    // Check whether the device has a back facing camera, flash device is usually in back facing
                    if (isFlashAvailable != null && isFlashAvailable && facing != null
                            && facing == CameraMetadata.LENS_FACING_BACK) {
                        return id;
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static CameraManager getCameraManager(Context context) {
        // Needs a non-null context; the camera2 service exists from API 21, which is why
        // FlashLightManager calls this only on Lollipop or newer.
        return (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }
}
