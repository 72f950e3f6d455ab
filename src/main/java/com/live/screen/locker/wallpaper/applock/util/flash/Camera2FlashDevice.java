/*
 * Switches the flash through CameraManager.setTorchMode for one camera id. The constructor
 * registers a TorchCallback on the given handler, and the callback keeps torchEnabled in step with
 * system torch changes for that id. setTorch compares against that cached value to decide whether
 * to call the system at all. turnOn and turnOff report the outcome to the callback inherited from
 * FlashController, and release unregisters the TorchCallback and drops the manager.
 */
package com.live.screen.locker.wallpaper.applock.util.flash;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.text.TextUtils;

@SuppressWarnings("deprecation")
public class Camera2FlashDevice extends FlashController {
    /**
     * Runs on the handler passed to the constructor; events for other camera ids are ignored, and
     * TextUtils.equals also accepts two nulls.
     */
    private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
        public void onTorchModeUnavailable(String cameraId) {
            if (TextUtils.equals(Camera2FlashDevice.this.cameraId, cameraId)) {
                setTorchAvailable(false);
            }
        }

        public void onTorchModeChanged(String cameraId, boolean enabled) {
            if (TextUtils.equals(Camera2FlashDevice.this.cameraId, cameraId)) {
                setTorchAvailable(true);
                setTorchEnabled(enabled);
            }
        }

        private void setTorchAvailable(boolean available) {
            synchronized (Camera2FlashDevice.this) {
                if (torchAvailable != available) {
                    torchAvailable = available;
                }
            }
        }

        private void setTorchEnabled(boolean enabled) {
            synchronized (Camera2FlashDevice.this) {
                if (torchEnabled != enabled) {
                    torchEnabled = enabled;
                }
            }
        }
    };

    private Handler handler;
    private CameraManager cameraManager;
    private String cameraId;
    private boolean torchAvailable;
    private boolean torchEnabled;

    public Camera2FlashDevice(CameraManager manager, String cameraId, Handler handler) {
        cameraManager = manager;
        this.cameraId = cameraId;
        this.handler = handler;
        registerTorchCallback();
    }

    private void registerTorchCallback() {
        cameraManager.registerTorchCallback(torchCallback, handler);
    }

    /**
     * Returns true only when the requested state differs from torchEnabled and setTorchMode does
     * not throw. Asking for the current state returns false, so turnOn on a torch that is already
     * on reports onTurnOnFailed(-1).
     */
    private boolean setTorch(boolean value) {
        if (cameraId == null) {
            return false;
        }

        if (torchEnabled != value) {
            // State is updated before the system call and restored if the call throws.
            torchEnabled = value;
            try {
                cameraManager.setTorchMode(cameraId, torchEnabled);
            } catch (CameraAccessException ex) {
                // Restores the cached state so the next request compares against the real one.
                torchEnabled = !value;
                return false;
            }

            return true;
        }

        return false;
    }

    public boolean turnOn() {
        boolean succeed = setTorch(true);

        if (callback != null) {
            if (succeed) {
                callback.onTurnedOn();
            } else {
                callback.onTurnOnFailed(-1);
            }
        }

        return succeed;
    }

    public boolean turnOff() {
        boolean succeed = setTorch(false);
        if (callback != null) {
            if (succeed) {
                callback.onTurnedOff();
            } else {
                callback.onTurnOffFailed(-1);
            }
        }

        return succeed;
    }

    /**
     * Does not switch the torch off first; torchCallback is final and set at construction, so the
     * check only guards a manager already dropped by an earlier release.
     */
    public void release() {
        if (cameraManager != null && torchCallback != null) {
            cameraManager.unregisterTorchCallback(torchCallback);
        }
        callback = null;
        cameraManager = null;
    }
}
