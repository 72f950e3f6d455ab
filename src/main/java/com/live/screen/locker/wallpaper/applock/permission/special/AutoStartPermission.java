/*
 * Sends the user to a device maker's auto-start settings screen and records that the request was
 * made. grant first stores true under key "AutoStar" in the "LockerPermission" preferences, then
 * calls openAutoStartSettings, which picks an intent by the exact value of Build.MANUFACTURER.
 * isAutoStartEnabled reads that same flag back, so it reports only that grant has run, not what
 * the user chose on the settings screen. checkPermission always returns false.
 */
package com.live.screen.locker.wallpaper.applock.permission.special;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.live.screen.locker.wallpaper.applock.util.PrefUtils;
import com.live.screen.locker.wallpaper.applock.util.SettingsOpener;

public class AutoStartPermission extends BasePermission {
    public AutoStartPermission(String title, String description, int iconRes) {
        super(title, description, iconRes);
    }

    @Override
    public boolean checkPermission(Context context) {
        return false;
    }

    @Override
    public void grant(Context context) {
        // The flag is written before any screen opens, so it stays true even if the screen fails
        // to open or the user leaves the setting off.
        PrefUtils.putBoolean(context, "LockerPermission", "AutoStar", true);
        openAutoStartSettings(context);
    }

    public static boolean isAutoStartEnabled(Context context) {
        // Defaults to false when grant has never run.
        return PrefUtils.getBoolean(context, "LockerPermission", "AutoStar", false);
    }

    private static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    // Opens the vendor's auto-start manager, falling back to the app details or the system settings.
    public void openAutoStartSettings(Context context) {
        Intent intent = new Intent();
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.e("AutoStartSettings", "******************当前手机型号为：" + AutoStartPermission.getManufacturer());
            ComponentName componentName = null;
            // Manufacturer names are compared with equals, so matching is exact and
            // case-sensitive; a device reporting another spelling or casing falls through to the
            // generic app-details branch.
            if (AutoStartPermission.getManufacturer().equals("Xiaomi")) {
                componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (AutoStartPermission.getManufacturer().equals("Letv")) {
                // Only an action is set here, so componentName stays null and the system resolves
                // the intent by action alone.
                intent.setAction("com.letv.android.permissionautoboot");
            } else if (AutoStartPermission.getManufacturer().equals("samsung")) {
                componentName = ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity");
            } else if (AutoStartPermission.getManufacturer().equals("HUAWEI")) {
                componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
            } else if (AutoStartPermission.getManufacturer().equals("vivo")) {
                // This maker gets no dedicated screen: the base class grant takes over and the
                // method returns before any intent is started, so the catch fallback never applies
                // to it.
                super.grant(context);
                return;
            } else if (AutoStartPermission.getManufacturer().equals("Meizu")) {
                componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");
            } else if (AutoStartPermission.getManufacturer().equals("OPPO")) {
                componentName = ComponentName.unflattenFromString("com.coloros.safecenter/.permission.startup.StartupAppListActivity");
            } else if (AutoStartPermission.getManufacturer().equals("ulong")) {
                componentName = new ComponentName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");
            } else {
                // For an unrecognised maker on API 9 and above, this app's own details page is
                // targeted through a "package" URI built from the package name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    Log.e("AutoStartSettings", "APPLICATION_DETAILS_SETTINGS");
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction("android.intent.action.VIEW");
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                }
            }
            // componentName is null for the action-based branches, so setComponent leaves the
            // intent to be resolved by its action and data.
            intent.setComponent(componentName);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("AutoStartSettings", e.getLocalizedMessage());
            // Any failure to start the chosen screen, such as the vendor activity not existing on
            // this device, lands here, and a broader settings screen is opened instead.
            if (AutoStartPermission.getManufacturer().equals("OPPO")) {
                new SettingsOpener(context).open();
            } else {
                context.startActivity(new Intent("android.settings.SETTINGS"));
            }
        }
    }
}
