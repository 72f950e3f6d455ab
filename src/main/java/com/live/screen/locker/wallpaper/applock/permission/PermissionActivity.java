/*
 * Base activity that guides the user through the camera, storage and overlay (pop-up window)
 * permissions and logs each outcome as an event. ensurePermissions picks the required set from a
 * request code and returns true when all of them are held. Otherwise it shows a
 * PermissionPromptDialog, whose Turn On button either requests runtime permissions under code 18
 * or hands over to the CameraPermission or StoragePermission grant flow and waits for the user to
 * return. The overlay step follows through showPopupPrompt. On return, onResume compares the
 * current grants against pendingRequestCode, logs them and dismisses the dialog once every
 * required permission is held.
 */
package com.live.screen.locker.wallpaper.applock.permission;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.permission.special.CameraPermission;
import com.live.screen.locker.wallpaper.applock.permission.special.OverlayPermission;
import com.live.screen.locker.wallpaper.applock.permission.special.StoragePermission;
import com.live.screen.locker.wallpaper.applock.stats.EventLogger;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;

public abstract class PermissionActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by all instances. It controls the "Test" log lines, and each
     * onCreate sets it to false.
     */
    public static boolean debugEnabled = true;
    /**
     * Appended to every event name. It holds the page key, or "_" plus the class name when the key
     * is empty.
     */
    private String requestSuffix = null;
    /**
     * These three flags record which permissions the current ensurePermissions call needs. Each
     * call resets them to true and narrows them by request code; onResume and the dialog callbacks
     * then read them.
     */
    boolean cameraRequired = true;
    boolean storageRequired = true;
    boolean popupRequired = true;

    /**
     * Set just before handing over to a grant or overlay flow. onResume acts only when it is set,
     * and clears it afterwards.
     */
    protected boolean awaitingSettings = false;
    /**
     * Code of the last prompt, from 272 to 275, which onResume uses to decide which results to
     * log.
     */
    int pendingRequestCode = 0;
    boolean paused = false;
    /**
     * Time of the last pause. onResume overwrites it with the resume time.
     */
    long pauseTime = -1;
    /**
     * True while the runtime-permission dialog from ensurePermissions is up. In that case,
     * showPopupPrompt goes straight to the overlay request instead of showing its own dialog.
     */
    boolean dialogShowing = false;

    /**
     * Only one prompt dialog is kept. Any earlier dialog is dismissed before a new one replaces
     * it.
     */
    PermissionPromptDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageKey = getPageKey();
        requestSuffix = pageKey;
        if (TextUtils.isEmpty(pageKey)) {
            requestSuffix = "_" + getClass().getName();
        }
        PermissionActivity.debugEnabled = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(PermissionActivity.debugEnabled){
            Log.e("Test", getClass().getName()+"------onResume-----");
        }
        long now = System.currentTimeMillis();
        // Runs only after a real pause that followed a hand-off, and only when more than 100 ms
        // have passed since that pause.
        if (paused && awaitingSettings && now - pauseTime > 100) {
            boolean grantedCamera = CameraPermission.isCameraPermissionGranted(this);
            boolean grantedStorage = StoragePermission.isStorageGranted(this);
            boolean granted = OverlayPermission.isOverlayGranted(getApplicationContext());
            // Code 272 asked for both permissions, so both results are logged. Codes 273 and 274
            // log the permission that was asked for. If the other permission is required but
            // missing, they also log the matching UserAutoTurnOff event.
            if (pendingRequestCode == 272) {
                if (grantedCamera) {
                    trackEvent("CameraGranted");
                } else {
                    trackEvent("CameraDenied");
                }
                if (grantedStorage) {
                    trackEvent("ReadSdGranted");
                    trackEvent("WriteSdGranted");
                } else {
                    trackEvent("ReadSdDenied");
                    trackEvent("WriteSdDenied");
                }
            } else if (pendingRequestCode == 273) {
                if (grantedCamera) {
                    trackEvent("CameraGranted");
                } else {
                    trackEvent("CameraDenied");
                }
                if (storageRequired && !grantedStorage) {
                    trackEvent("Sd_UserAutoTurnOff");
                }
            } else if (pendingRequestCode == 274) {
                if (grantedStorage) {
                    trackEvent("ReadSdGranted");
                    trackEvent("WriteSdGranted");
                } else {
                    trackEvent("ReadSdDenied");
                    trackEvent("WriteSdDenied");
                }
                if (cameraRequired && !grantedCamera) {
                    trackEvent("Camera_UserAutoTurnOff");
                }
            }

            // Unless the return came from the overlay request (275), the overlay step is offered
            // next. After 275, only its result is logged.
            if (popupRequired) {
                if (pendingRequestCode == 275) {
                    if (granted) {
                        trackEvent("PopUpGranted");
                    } else {
                        trackEvent("PopUpDenied");
                    }
                } else {
                    showPopupPrompt(true);
                }
            }

            // The dialog closes once every required permission is held. For example, if camera is
            // not required and both storage and overlay are granted, it is dismissed.
            if (dialog != null) {
                boolean allStorage = false;
                boolean allRequested = false;
                if (!storageRequired || grantedStorage) {
                    allStorage = true;
                }
                if (allStorage && (!cameraRequired || grantedCamera)) {
                    allRequested = true;
                }
                if (allRequested && (!popupRequired || granted)) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }

        // Cleared on every resume, so a later ordinary resume does not repeat the checks.
        awaitingSettings = false;
        paused = false;
        pauseTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(PermissionActivity.debugEnabled){
            Log.e("Test", getClass().getName()+"------onPause-----");
        }
        paused = true;
        pauseTime = System.currentTimeMillis();
    }

    // Request codes: 272 camera and storage, 273 camera, 274 storage, 275 pop-up window,
    // 276 camera and pop-up window, anything else all of them.
    protected boolean ensurePermissions(int from) {
        // Reset first because the previous call may have narrowed them.
        cameraRequired = true;
        storageRequired = true;
        popupRequired = true;

        boolean grantedCamera = CameraPermission.isCameraPermissionGranted(this);
        boolean grantedStorage = StoragePermission.isStorageGranted(this);
        boolean granted = OverlayPermission.isOverlayGranted(this);
        boolean allGranted;
        if (from == 273) {
            storageRequired = false; // only request camera permission
            popupRequired = false;
            allGranted = grantedCamera;
        } else if (from == 274) {
            cameraRequired = false;
            popupRequired = false;
            allGranted = grantedStorage;
        } else if (from == 275) {
            storageRequired = false;
            cameraRequired = false;
            allGranted = granted;
        } else if (from == 272) {
            popupRequired = false;
            allGranted = grantedCamera && grantedStorage;
        } else if (from == 276) {
            storageRequired = false;
            allGranted = grantedCamera && granted;
        } else {
            allGranted = grantedCamera && grantedStorage && granted;
        }

        // Nothing needs to be asked, so the caller can proceed without a dialog.
        if (allGranted) {
            return true;
        }

        String[] permissions = null;
        // Chooses both permissions when both are missing, otherwise camera, otherwise storage;
        // this matches the order of the message branches below. The array stays null when only the
        // overlay is missing.
        if (cameraRequired && storageRequired && !grantedCamera && !grantedStorage) {
            permissions = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            trackEvent("PermissionCameraAndSd");
        } else if (cameraRequired && !grantedCamera) {
            permissions = new String[]{Manifest.permission.CAMERA};
            trackEvent("PermissionCamera");
        } else if (storageRequired && !grantedStorage) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            trackEvent("PermissionSd");
        }
        dialogShowing = false;
        onPermissionRequestStart();
        if (permissions != null) {
            String msg = null;
            // For example, code 272 with storage held and camera missing produces the camera
            // message and pending code 273.
            if (cameraRequired && storageRequired && !grantedCamera && !grantedStorage) {
                msg = getResources().getString(R.string.pms_storage_camera_tips);
                pendingRequestCode = 272;
            } else if (cameraRequired && !grantedCamera) {
                msg = getResources().getString(R.string.pms_camera_tips2);
                pendingRequestCode = 273;
            } else if (storageRequired && !grantedStorage) {
                msg = getResources().getString(R.string.pms_storage_des2);
                pendingRequestCode = 274;
            }

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            PermissionPromptDialog dialog = new PermissionPromptDialog(this,
                    storageRequired, cameraRequired, popupRequired);
            if (dialog != null) {
                dialogShowing = true;
                this.dialog = dialog;
                dialog.setMessage(Html.fromHtml(msg));
                // The dialog is left open after Turn On. The callback below dismisses it only when
                // no overlay step follows.
                dialog.setDismissOnConfirm(false);
                // permissions is reassigned above, so the listener cannot capture it directly;
                // this local copy can be captured.
                String[] requestPermissions = permissions;
                dialog.setOnPromptActionListener(new PermissionPromptDialog.OnPromptActionListener() {
                    @Override
                    public void onCloseClick() {
                        // Logs a denial for each required permission that was missing when this
                        // prompt was built.
                        if (cameraRequired && !grantedCamera) {
                            trackEvent("CameraDenied");
                        }
                        if (storageRequired && !grantedStorage) {
                            trackEvent("ReadSdDenied");
                            trackEvent("WriteSdDenied");
                        }
                        if (popupRequired && !granted) {
                            trackEvent("PopUpDialog_Denied");
                        }
                    }

                    @Override
                    public void onTurnOnClick(Dialog fromDialog) {
                        // The first-request flags come from StatsHelper and are false for any
                        // permission that is not required.
                        final boolean firstStorage = storageRequired ?
                                StatsHelper.isFirstStoragePermissionRequest(PermissionActivity.this) : false;
                        final boolean firstCamera = cameraRequired ?
                                StatsHelper.isFirstCameraPermissionRequest(PermissionActivity.this) : false;
                        // When every required permission is on its first request, the system
                        // dialog is requested directly under code 18. A storage-only call on its
                        // first storage request is one example.
                        if ((firstStorage && firstCamera) || (firstStorage && !cameraRequired) || (firstCamera && !storageRequired)) {
                            // The prompt is closed only when no overlay step follows. Otherwise it
                            // stays up, and showPopupPrompt goes straight to the overlay request.
                            if (!popupRequired && fromDialog != null) {
                                fromDialog.dismiss();
                                PermissionActivity.this.dialog = null;
                            }
                            PermissionUtils.requestPermissions(PermissionActivity.this, requestPermissions,
                                    18);
                            return;
                        }
                        // Storage is on its first request but camera was asked before. If the
                        // system will still show a camera request, both are requested again.
                        // Otherwise CameraPermission.grant takes over, and awaitingSettings lets
                        // onResume check the result.
                        if (firstStorage && cameraRequired) {
                            String[] cameraPermission = new String[]{Manifest.permission.CAMERA};

                            if (PermissionUtils.shouldShowRationale(PermissionActivity.this, cameraPermission)) {
                                if (!popupRequired && fromDialog != null) {
                                    fromDialog.dismiss();
                                    PermissionActivity.this.dialog = null;
                                }
                                PermissionUtils.requestPermissions(PermissionActivity.this,
                                        requestPermissions, 18);
                            } else {
                                awaitingSettings = true;
                                CameraPermission permission = new CameraPermission(null, null, 0);
                                permission.grant(PermissionActivity.this);
                            }
                            return;
                        }

                        // Mirror of the case above, with storage as the permission that was asked
                        // before.
                        if (firstCamera && storageRequired) {
                            String[] storagePermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

                            if (PermissionUtils.shouldShowRationale(PermissionActivity.this, storagePermission)) {
                                if (!popupRequired && fromDialog != null) {
                                    fromDialog.dismiss();
                                    PermissionActivity.this.dialog = null;
                                }
                                PermissionUtils.requestPermissions(PermissionActivity.this,
                                        requestPermissions, 18);
                            } else {
                                awaitingSettings = true;
                                StoragePermission permission = new StoragePermission(null, null, 0);
                                permission.grant(PermissionActivity.this);
                            }
                            return;
                        }

                        // Neither permission is on its first request, so the rationale check
                        // decides. If it holds, the system dialog is shown; otherwise the grant
                        // flow runs, using storage for pending code 274 and camera for any other
                        // code.
                        if (PermissionUtils.shouldShowRationale(PermissionActivity.this,
                                requestPermissions)) {
                            if (!popupRequired && fromDialog != null) {
                                fromDialog.dismiss();
                                PermissionActivity.this.dialog = null;
                            }
                            PermissionUtils.requestPermissions(PermissionActivity.this,
                                    requestPermissions, 18);
                        } else {
                            awaitingSettings = true;
                            if (pendingRequestCode == 274) {
                                StoragePermission permission = new StoragePermission(null, null, 0);
                                permission.grant(PermissionActivity.this);
                            } else {
                                CameraPermission permission = new CameraPermission(null, null, 0);
                                permission.grant(PermissionActivity.this);
                            }
                        }
                    }
                });
                dialog.show();
            }
        } else {
            // Only the overlay is missing, so the pop-up step starts directly.
            showPopupPrompt(true);
        }


        // false tells the caller that not every permission is held yet. The results arrive later
        // through the callbacks and onResume.
        return false;
    }

    /**
     * Does nothing unless the overlay is required and not yet granted. After 600 ms on entry, or
     * 10 ms after a runtime result, it shows its own overlay prompt if no runtime dialog is
     * showing. If the runtime dialog is still showing, it calls requestOverlay directly and sets
     * code 275 so that onResume logs the outcome.
     */
    private void showPopupPrompt(boolean entrance) {
        if (!popupRequired) {
            return;
        }
        if (!OverlayPermission.isOverlayGranted(this)) {
            onPopupShown();
            trackEvent("PermissionPopUp");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity may have finished during the delay; in that case nothing is
                    // shown.
                    if (isFinishing()) {
                        return;
                    }
                    if (!dialogShowing) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        PermissionPromptDialog dialog = new PermissionPromptDialog(PermissionActivity.this,
                                false, false, popupRequired);
                        dialog.setDismissOnConfirm(false);
                        dialog.setMessage(Html.fromHtml(getString(R.string.pms_popup_window_des2)));
                        dialog.setOnPromptActionListener(new PermissionPromptDialog.OnPromptActionListener() {
                            @Override
                            public void onCloseClick() {
                                trackEvent("PopUpDialog_Denied");
                            }

                            @Override
                            public void onTurnOnClick(Dialog dialog) {
                                trackEvent("PopUpDialog_Go");
                                pendingRequestCode = 275;
                                awaitingSettings = true;
                                // A false return is reported through the onPopupGoFailed hook.
                                if (!OverlayPermission.requestOverlay(PermissionActivity.this, false, null)) {
                                    onPopupGoFailed();
                                }
                            }
                        });
                        PermissionActivity.this.dialog = dialog;
                        dialog.show();
                    } else {
                        pendingRequestCode = 275;
                        awaitingSettings = true;
                        if (!OverlayPermission.requestOverlay(PermissionActivity.this, false, null)) {
                            onPopupGoFailed();
                        }
                    }
                }
            }, entrance ? 600 : 10);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(PermissionActivity.debugEnabled){
            Log.e("Test", "------onRequestPermissionsResult-----");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 18 is handled, which is the code every requestPermissions call in this class
        // uses.
        if (requestCode == 18) {
            if (permissions.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    String track = null;
                    if (Manifest.permission.CAMERA.equalsIgnoreCase(permissions[i])) {
                        // Each permission is matched to its result by index. If the result entry
                        // is missing, nothing is logged for that permission.
                        if (grantResults.length > i) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                track = "CameraGranted";
                            } else {
                                track = "CameraDenied";
                            }
                        }
                    } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permissions[i])) {
                        if (grantResults.length > i) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                track = "ReadSdGranted";
                            } else {
                                track = "ReadSdDenied";
                            }
                        }
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permissions[i])) {
                        if (grantResults.length > i) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                track = "WriteSdGranted";
                            } else {
                                track = "WriteSdDenied";
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(track)) {
                        trackEvent(track);
                    }
                }
            }

            // Whatever the outcome, the overlay step follows, using the short 10 ms delay.
            showPopupPrompt(false);
        }
    }

    /**
     * The logged name is "Request" plus the event plus the suffix, for example
     * "RequestCameraGranted" followed by the page key.
     */
    public void trackEvent(String event) {
        if(PermissionActivity.debugEnabled) {
            Log.i("Test", "--------" + "Request" + event + requestSuffix + "--------" + getClass().getName());
        }
        EventLogger.logEvent(this, "Request" + event + requestSuffix);
    }

    /**
     * Becomes the event-name suffix. An empty return makes onCreate use "_" plus the class name
     * instead.
     */
    public abstract String getPageKey();

    /**
     * Empty hooks for subclasses. They are called when the overlay prompt is scheduled, when its
     * request fails, and when ensurePermissions starts asking.
     */
    public void onPopupShown() {
    }

    public void onPopupGoFailed() {
    }

    public void onPermissionRequestStart() {
    }
}
