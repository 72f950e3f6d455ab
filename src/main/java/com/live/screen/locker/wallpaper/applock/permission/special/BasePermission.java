package com.live.screen.locker.wallpaper.applock.permission.special;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.util.SettingsOpener;

/**
 * One row of the permission list: its title, description and icon, how to check it and how to
 * ask for it. The base grant opens this app's page in the system settings.
 */
public abstract class BasePermission {
    private String title;
    private String description;
    private int iconRes;

    public BasePermission(String title, String description, int iconRes) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public abstract boolean checkPermission(Context context);

    public void grant(Context context) {
        new SettingsOpener(context).open();
    }
}
