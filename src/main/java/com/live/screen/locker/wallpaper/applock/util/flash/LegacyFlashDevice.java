/*
 * Flash control through the deprecated android.hardware.Camera API, used where camera2 torch mode
 * is not available. The constructor opens the default camera. turnOn sets a flash mode and starts
 * the preview, turnOff sets the mode off and stops it, and both report to the inherited callback.
 * The two switch methods are synchronized on the instance. release frees the camera, after which
 * both switches report failure.
 */
package com.live.screen.locker.wallpaper.applock.util.flash;

import android.hardware.Camera;

import java.util.List;

@SuppressWarnings("deprecation")
public class LegacyFlashDevice extends FlashController {

    private Camera camera;
    private int lastErrorCode = 0;
    private Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        public void onError(int error, Camera camera) {
            lastErrorCode = error;
        }
    };

    public LegacyFlashDevice() {
        try {
            // Camera.open() gives the first back-facing camera, or null when there is none, and
            // throws if the camera is unavailable; in either case camera stays null and every
            // switch reports failure.
            camera = Camera.open();
        } catch (Exception e) {
        }
    }

    /**
     * Fires onTurnedOn only when it actually changes the mode. Each failure path returns false
     * with onTurnOnFailed(-1), including any exception thrown by the camera calls.
     */
    public synchronized boolean turnOn() {
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                // Any mode other than off counts as already on, and then no callback fires. A null
                // mode means the camera has no flash and goes on to the supported-mode check.
                if (parameters.getFlashMode() != null
                        && !Camera.Parameters.FLASH_MODE_OFF.equals(parameters.getFlashMode())) {
                    // already on
                    return true;
                }

                // A null list means the camera has no flash.
                List<String> modes = parameters.getSupportedFlashModes();
                if (modes == null) {
                    if (callback != null) {
                        callback.onTurnOnFailed(-1);
                    }
                    return false;
                }
                // Torch mode is preferred; ON is the fallback when torch is not offered.
                if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else {
                    if (callback != null) {
                        callback.onTurnOnFailed(-1);
                    }
                    return false;
                }

                camera.setParameters(parameters);
                // The preview is started after the new parameters are applied, and turnOff stops
                // it again.
                camera.startPreview();

                if (callback != null) {
                    callback.onTurnedOn();
                }

                return true;
            } else {
                if (callback != null) {
                    callback.onTurnOnFailed(-1);
                }

                return false;
            }
        } catch (Exception ex) {
            if (callback != null) {
                callback.onTurnOnFailed(-1);
            }
            return false;
        }
    }

    /**
     * Already off returns true without a callback. A null mode does not equal off, so it goes on
     * to set off, and if that throws the result is false with onTurnOffFailed(-1).
     */
    public synchronized boolean turnOff() {
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (Camera.Parameters.FLASH_MODE_OFF.equals(parameters.getFlashMode())) {
                    // already off
                    return true;
                }
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();

                if (callback != null) {
                    callback.onTurnedOff();
                }

                return true;
            } else {
                // With no camera, it reports failure here and then falls through to the final
                // return false.
                if (callback != null) {
                    callback.onTurnOffFailed(-1);
                }
            }
        } catch (Exception ex) {
            if (callback != null) {
                callback.onTurnOffFailed(-1);
            }
            return false;
        }

        return false;
    }

    public void release() {
        if (camera != null) {
            camera.release();
            // Cleared so later calls take the no-camera failure path.
            camera = null;
        }
    }
}
