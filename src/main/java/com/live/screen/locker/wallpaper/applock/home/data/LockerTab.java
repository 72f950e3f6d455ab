package com.live.screen.locker.wallpaper.applock.home.data;

/**
 * One page of the home pager: its type ("wall_home", "wall_live" or "wall_static") and title.
 */
public class LockerTab {

    private String tabType;
    private String name;

    public String getTabType() {
        return tabType;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
