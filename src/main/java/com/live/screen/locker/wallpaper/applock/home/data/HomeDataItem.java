/*
 * Pairs a list of HomeDataTopItem entries with a list of WallResourceSubGroup entries; either list
 * stays null when its key is absent from the parsed JSON.
 */
package com.live.screen.locker.wallpaper.applock.home.data;

import java.util.List;

public class HomeDataItem {

    private List<HomeDataTopItem> top;
    private List<WallResourceSubGroup> groups;

    public List<HomeDataTopItem> getTop() {
        return top;
    }

    public void setTop(List<HomeDataTopItem> top) {
        this.top = top;
    }

    public List<WallResourceSubGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<WallResourceSubGroup> groups) {
        this.groups = groups;
    }
}
