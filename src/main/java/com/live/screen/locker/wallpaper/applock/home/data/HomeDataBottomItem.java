/*
 * Holds one bottom-level category as read from JSON: an id, a name, two style codes, a title for
 * its more page, a list of WallPaperResource items and three further ints. Gson creates it through
 * the implicit no-argument constructor, so the field initializers run first and any key missing
 * from the JSON keeps its default.
 */
package com.live.screen.locker.wallpaper.applock.home.data;

import java.util.List;

public class HomeDataBottomItem {

    private long id;
    private String name; // 大分类名称
    private int high_style; // 高版本分类样式
    /**
     * Defaults to 1 rather than 0 when the JSON has no low_style key; high_style has no
     * initializer and stays 0.
     */
    private int low_style = 1; // 低版本分类样式
    private String more_text = "More"; // 更多页面标题
    /**
     * Null, not an empty list, when the JSON has no material key, so callers must check before
     * iterating.
     */
    private List<WallPaperResource> material;
    private int index;
    private int min_version;
    private int state;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHigh_style() {
        return high_style;
    }

    public void setHigh_style(int high_style) {
        this.high_style = high_style;
    }

    public int getLow_style() {
        return low_style;
    }

    public void setLow_style(int low_style) {
        this.low_style = low_style;
    }

    public String getMore_text() {
        return more_text;
    }

    public void setMore_text(String more_text) {
        this.more_text = more_text;
    }

    public List<WallPaperResource> getMaterial() {
        return material;
    }

    public void setMaterial(List<WallPaperResource> material) {
        this.material = material;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getMin_version() {
        return min_version;
    }

    public void setMin_version(int min_version) {
        this.min_version = min_version;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
