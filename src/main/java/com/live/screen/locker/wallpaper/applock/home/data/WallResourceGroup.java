/*
 * Plain holder for one wallpaper group. Setters let callers fill each field, but only the
 * sub-group list can be read back.
 */
package com.live.screen.locker.wallpaper.applock.home.data;

import java.util.List;

/**
 * One wallpaper group of the group endpoints, holding its sub-groups.
 */
public class WallResourceGroup {

    private long id;
    private String name;
    private String icon;
    private int index;
    /**
     * Stays null unless something fills it, so callers of getSub_group must handle null.
     */
    private List<WallResourceSubGroup> sub_group;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<WallResourceSubGroup> getSub_group() {
        return sub_group;
    }

    public void setSub_group(List<WallResourceSubGroup> sub_group) {
        this.sub_group = sub_group;
    }
}
