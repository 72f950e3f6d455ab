/*
 * Checks and requests the draw-over-other-apps permission, choosing a ROM-specific path through
 * RomDetector. Below API 23 both checks and requests try the ROM helpers in a fixed order and take
 * the first match; from API 23 on, checks go to a reflective call of Settings.canDrawOverlays and
 * requests go to requestOverlayModern. Each request method either acts at once or, with showDialog
 * true, shows a non-cancelable confirm dialog whose buttons feed an OverlayCallback, which passes
 * the choice to the caller's PermissionCallback before opening the ROM or system settings screen.
 * openOverlaySettings is the shared step for the system overlay screen and may throw.
 */
package com.live.screen.locker.wallpaper.applock.permission.special;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.WindowManager;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.permission.special.rom.HuaweiPermission;
import com.live.screen.locker.wallpaper.applock.permission.special.rom.MeizuPermission;
import com.live.screen.locker.wallpaper.applock.permission.special.rom.MiuiPermission;
import com.live.screen.locker.wallpaper.applock.permission.special.rom.OtherRomPermission;
import com.live.screen.locker.wallpaper.applock.permission.special.rom.Qihoo360Permission;
import com.live.screen.locker.wallpaper.applock.permission.special.rom.RomDetector;
import com.live.screen.locker.wallpaper.applock.util.SettingsOpener;

public class OverlayPermission extends BasePermission {
    private boolean enabled = true;
    private WindowManager.LayoutParams layoutParams = null;
    private WindowManager windowManager = null;

    public OverlayPermission(String title, String description, int iconRes) {
        super(title, description, iconRes);
    }

    /**
     * Static form of checkPermission for callers without an instance; both delegate to
     * checkOverlayByRom.
     */
    public static boolean isOverlayGranted(Context context) {
        return OverlayPermission.checkOverlayByRom(context);
    }

    @Override
    public boolean checkPermission(Context context) {
        return OverlayPermission.checkOverlayByRom(context);
    }

    @Override
    public void grant(Context context) {
        // Requests only while the check fails, with no dialog and no callback; the boolean from
        // requestOverlay is dropped, so a failed attempt goes unreported here.
        if (!checkPermission(context)) {
            OverlayPermission.requestOverlay(context, false, null);
        }
    }

    /**
     * Below API 23 the first ROM test that matches decides, in the order shown; from API 23 on, or
     * when none matches, the answer comes from checkCanDrawOverlays.
     */
    private static boolean checkOverlayByRom(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomDetector.isMiui()) {
                return OverlayPermission.checkMiuiOverlay(context);
            }
            if (RomDetector.isMeizu()) {
                return OverlayPermission.checkMeizuOverlay(context);
            }
            if (RomDetector.isHuawei()) {
                return OverlayPermission.checkHuaweiOverlay(context);
            }
            if (RomDetector.isQihoo360()) {
                return OverlayPermission.checkQihoo360Overlay(context);
            }
            if (RomDetector.isOtherRom()) {
                return OverlayPermission.checkOtherRomOverlay(context);
            }
        }
        return OverlayPermission.checkCanDrawOverlays(context);
    }

    private static boolean checkHuaweiOverlay(Context context) {
        return HuaweiPermission.checkPermission(context);
    }

    private static boolean checkMiuiOverlay(Context context) {
        return MiuiPermission.checkPermission(context);
    }

    private static boolean checkMeizuOverlay(Context context) {
        return MeizuPermission.checkPermission(context);
    }

    private static boolean checkQihoo360Overlay(Context context) {
        return Qihoo360Permission.checkPermission(context);
    }

    private static boolean checkOtherRomOverlay(Context context) {
        return OtherRomPermission.checkPermission(context);
    }

    private static boolean checkCanDrawOverlays(Context context) {
        // Even on API 23 and above, where checkOverlayByRom skips the ROM chain, a device matching
        // this test still gets its ROM helper's answer.
        if (RomDetector.isMeizu()) {
            return OverlayPermission.checkMeizuOverlay(context);
        }
        // Starts as true, so below API 23 the result is always true, and on API 23 and above a
        // reflection failure also reads as granted.
        Boolean canDraw = Boolean.valueOf(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // canDrawOverlays is a static method, so invoke is given a null receiver.
                canDraw = (Boolean) Settings.class.getDeclaredMethod("canDrawOverlays", new Class[]{Context.class}).invoke(null, new Object[]{context});
            } catch (Exception e) {
                Log.e("HHHH", Log.getStackTraceString(e));
            }
        }
        return canDraw.booleanValue();
    }

    // When showDialog is true the user is first asked in a dialog before the settings screen is opened.
    public static boolean requestOverlay(Context context, boolean showDialog, PermissionCallback permissionCallback) {
        // Below API 23, a ROM that is neither recognised nor stock Android gets false and nothing
        // is opened. With showDialog true, every path returns true once the dialog is shown, and the user's
        // choice arrives later through the callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // ROM tests run in the same order as in checkOverlayByRom, so a device matching
            // several of them gets the same helper for checking and for requesting.
            if (RomDetector.isMiui()) {
                return OverlayPermission.requestMiuiOverlay(context, showDialog, permissionCallback);
            }
            if (RomDetector.isMeizu()) {
                return OverlayPermission.requestMeizuOverlay(context, showDialog, permissionCallback);
            }
            if (RomDetector.isHuawei()) {
                return OverlayPermission.requestHuaweiOverlay(context, showDialog, permissionCallback);
            }
            if (RomDetector.isQihoo360()) {
                return OverlayPermission.requestQihoo360Overlay(context, showDialog, permissionCallback);
            }
            if (RomDetector.isOtherRom()) {
                return OverlayPermission.requestOtherRomOverlay(context, showDialog, permissionCallback);
            }
            if (RomDetector.isStockAndroid()) {
                return OverlayPermission.requestOverlayFallback(context, showDialog, permissionCallback);
            }
            return false;
        }
        // From API 23 on, every request goes through requestOverlayModern, which still sends two
        // ROM families to their own paths first.
        return OverlayPermission.requestOverlayModern(context, showDialog, permissionCallback);
    }

    /**
     * With showDialog true this returns true right away and the ROM grant runs later from the
     * dialog, its result discarded; without the dialog the ROM grant's own boolean is returned.
     */
    private static boolean requestQihoo360Overlay(final Context context, boolean showDialog, final PermissionCallback permissionCallback) {
        if (showDialog) {
            OverlayPermission.showOverlayPopup(context, new OverlayCallback() {
                @Override
                public void onResult(boolean granted) {
                    // The caller hears the dialog choice before the settings screen opens, so
                    // granted here means the user agreed, not that the permission is held.
                    if (permissionCallback != null) {
                        permissionCallback.onResult(granted);
                    }
                    if (granted) {
                        Qihoo360Permission.grant(context);
                    } else {
                        Log.e("HHHH", "ROM:360, user manually refuse OVERLAY_PERMISSION");
                    }
                }
            });
            return true;
        }
        return Qihoo360Permission.grant(context);
    }

    /**
     * Same shape as the method above, with this ROM's helper doing the grant.
     */
    private static boolean requestHuaweiOverlay(final Context context, boolean showDialog, final PermissionCallback permissionCallback) {
        if (showDialog) {
            OverlayPermission.showOverlayPopup(context, new OverlayCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (permissionCallback != null) {
                        permissionCallback.onResult(granted);
                    }
                    if (granted) {
                        HuaweiPermission.grant(context);
                    } else {
                        Log.e("HHHH", "ROM:huawei, user manually refuse OVERLAY_PERMISSION");
                    }
                }
            });
            return true;
        }
        return HuaweiPermission.grant(context);
    }

    /**
     * Tries the ROM helper first and stops if it reports success; otherwise it opens the system
     * overlay screen on API 23 and above, and SettingsOpener when that throws or on older APIs.
     * Without a dialog the result is true when the helper or openOverlaySettings succeeds,
     * SettingsOpener's own result when it is used, and false when SettingsOpener throws; with the
     * dialog it is always true.
     */
    private static boolean requestMeizuOverlay(final Context context, boolean showDialog, final PermissionCallback permissionCallback) {
        if (showDialog) {
            OverlayPermission.showOverlayPopup(context, new OverlayCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (permissionCallback != null) {
                        permissionCallback.onResult(granted);
                    }
                    if (granted) {
                        if (MeizuPermission.grant(context)) {
                            return;
                        }
                        // In the dialog path, a failed ROM helper leads to the same fallbacks as
                        // the direct path below, but their results are not reported anywhere.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            try {
                                OverlayPermission.openOverlaySettings(context);
                            } catch (Exception e) {
                                Log.e("HHHH", Log.getStackTraceString(e));
                                try {
                                    new SettingsOpener(context).open();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                new SettingsOpener(context).open();
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                    } else {
                        Log.e("HHHH", "ROM:meizu, user manually refuse OVERLAY_PERMISSION");
                    }
                }
            });
        } else if (!MeizuPermission.grant(context)) {
            // ACTION_MANAGE_OVERLAY_PERMISSION exists only from API 23, so older versions skip the
            // reflective lookup and go straight to SettingsOpener.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                try {
                    return new SettingsOpener(context).open();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            try {
                OverlayPermission.openOverlaySettings(context);
            } catch (Exception e2) {
                Log.e("HHHH", Log.getStackTraceString(e2));
                try {
                    return new SettingsOpener(context).open();
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return false;
                }
            }
        }
        // Reached after a successful ROM grant, after openOverlaySettings starts without throwing,
        // or after the dialog is shown.
        return true;
    }

    /**
     * Same shape as requestQihoo360Overlay: immediate true with the dialog, the ROM helper's
     * result without it.
     */
    private static boolean requestMiuiOverlay(final Context context, boolean showDialog, final PermissionCallback permissionCallback) {
        if (showDialog) {
            OverlayPermission.showOverlayPopup(context, new OverlayCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (permissionCallback != null) {
                        permissionCallback.onResult(granted);
                    }
                    if (granted) {
                        MiuiPermission.grant(context);
                    } else {
                        Log.e("HHHH", "ROM:miui, user manually refuse OVERLAY_PERMISSION");
                    }
                }
            });
            return true;
        }
        return MiuiPermission.grant(context);
    }

    /**
     * Mirrors requestMeizuOverlay step for step, with OtherRomPermission as the first attempt and
     * the same return values.
     */
    private static boolean requestOtherRomOverlay(final Context context, boolean showDialog, final PermissionCallback permissionCallback) {
        if (showDialog) {
            OverlayPermission.showOverlayPopup(context, new OverlayCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (permissionCallback != null) {
                        permissionCallback.onResult(granted);
                    }
                    if (granted) {
                        if (OtherRomPermission.grant(context)) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            try {
                                OverlayPermission.openOverlaySettings(context);
                            } catch (Exception e) {
                                Log.e("HHHH", Log.getStackTraceString(e));
                                try {
                                    new SettingsOpener(context).open();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                new SettingsOpener(context).open();
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                    } else {
                        Log.e("HHHH", "ROM:miui, user manually refuse OVERLAY_PERMISSION");
                    }
                }
            });
        } else if (!OtherRomPermission.grant(context)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                try {
                    return new SettingsOpener(context).open();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            try {
                OverlayPermission.openOverlaySettings(context);
            } catch (Exception e2) {
                Log.e("HHHH", Log.getStackTraceString(e2));
                try {
                    return new SettingsOpener(context).open();
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reached only for stock Android below API 23, and goes straight to openOverlaySettings with
     * no ROM helper; without the dialog, an exception from that call is logged and turned into
     * false.
     */
    private static boolean requestOverlayFallback(final Context context, boolean showDialog, final PermissionCallback permissionCallback) {
        if (showDialog) {
            OverlayPermission.showOverlayPopup(context, new OverlayCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (permissionCallback != null) {
                        permissionCallback.onResult(granted);
                    }
                    if (granted) {
                        try {
                            OverlayPermission.openOverlaySettings(context);
                        } catch (Exception e) {
                            Log.e("HHHH", Log.getStackTraceString(e));
                        }
                    } else {
                        Log.e("HHHH", "ROM:miui, user manually refuse OVERLAY_PERMISSION");
                    }
                }
            });
        } else {
            try {
                OverlayPermission.openOverlaySettings(context);
            } catch (Exception e) {
                Log.e("HHHH", Log.getStackTraceString(e));
                return false;
            }
        }
        return true;
    }

    /**
     * Called only from requestOverlay on API 23 and above, yet it tests two ROM families first and
     * hands them to their dedicated paths, which carry ROM helpers and SettingsOpener fallbacks
     * that the stock path below lacks.
     */
    private static boolean requestOverlayModern(final Context context, boolean showDialog, final PermissionCallback permissionCallback) {
        if (RomDetector.isMeizu()) {
            return OverlayPermission.requestMeizuOverlay(context, showDialog, permissionCallback);
        }
        if (RomDetector.isOtherRom()) {
            return OverlayPermission.requestOtherRomOverlay(context, showDialog, permissionCallback);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (showDialog) {
                OverlayPermission.showOverlayPopup(context, new OverlayCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (permissionCallback != null) {
                            permissionCallback.onResult(granted);
                        }
                        if (granted) {
                            try {
                                OverlayPermission.openOverlaySettings(context);
                            } catch (Exception e) {
                                Log.e("HHHH", Log.getStackTraceString(e));
                            }
                        } else {
                            Log.d("HHHH", "user manually refuse OVERLAY_PERMISSION");
                        }
                    }
                });
            } else {
                // Without the dialog, false means the reflective lookup or startActivity threw;
                // true means the settings screen was started.
                try {
                    OverlayPermission.openOverlaySettings(context);
                } catch (Exception e) {
                    Log.e("HHHH", Log.getStackTraceString(e));
                    return false;
                }
            }
        }
        return true;
    }

    // Opens the system overlay permission screen for this app; the action is looked up by reflection.
    public static void openOverlaySettings(Context context) throws NoSuchFieldException, IllegalAccessException {
        // The field is static, so the argument to get is ignored; a missing field throws
        // NoSuchFieldException to the caller, and every call site in this class catches it.
        Intent intent = new Intent(Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION").get(Settings.class).toString());
        // setFlags replaces any existing flags with NEW_TASK, which startActivity needs when the
        // context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package URI points the settings screen at this app's own entry.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    private static void showOverlayPopup(Context context, OverlayCallback overlayCallback) {
        // With a null context no dialog appears and the callback never fires, yet the request
        // methods that called this still return true.
        if (context != null) {
            OverlayPermission.showGrantDialog(context, context.getString(R.string.pms_popup_window_des), overlayCallback);
        }
    }

    public static void showGrantDialog(Context context, String message, OverlayCallback overlayCallback) {
        if (context != null) {
            // Passes an empty title; the positive and negative labels come from string resources.
            OverlayPermission.showConfirmDialog(context, context.getString(R.string.pms_go_grant), context.getString(R.string.pms_grant_denied), "", message, overlayCallback);
        }
    }

    public static void showConfirmDialog(Context context, String positiveLabel, String negativeLabel, String title, String message, final OverlayCallback overlayCallback) {
        // The message is parsed as HTML; the title is not used, the dialog's title stays empty.
        // overlayCallback must not be null, because both buttons call it without a check.
        if (context != null) {
            // Not cancelable, so the dialog closes only through a button, and each button reports
            // once before dismissing: positive gives true, negative gives false.
            Dialog dialog = new AlertDialog.Builder(context).setCancelable(false).setTitle("").setMessage(Html.fromHtml(message)).setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    overlayCallback.onResult(true);
                    dialogInterface.dismiss();
                }
            }).setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    overlayCallback.onResult(false);
                    dialogInterface.dismiss();
                }
            }).create();
            // If show throws, the exception is printed and nothing else happens, so the callback
            // is never called.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Internal channel from the dialog buttons back to the request methods.
     */
    public interface OverlayCallback {
        void onResult(boolean granted);
    }

    /**
     * Caller-facing callback; it receives the same dialog choice as OverlayCallback, before any
     * settings screen is opened.
     */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }
}
