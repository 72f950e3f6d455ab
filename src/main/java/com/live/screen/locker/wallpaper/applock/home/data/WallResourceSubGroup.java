/*
 * Groups wallpaper items under one sub-heading: it holds two ids, a name in three spellings, a
 * sort number, several display and state integers and the list of WallPaperResource items itself.
 * Unlike those items it is not a LitePal model, only Serializable, and its accessors read and
 * write the fields directly. toString reports how many items the list holds rather than the items.
 */
package com.live.screen.locker.wallpaper.applock.home.data;

import java.io.Serializable;
import java.util.List;

public class WallResourceSubGroup implements Serializable {
    private long sid;
    private long gid;
    private String sub_name_en;
    private String sub_name;
    private String sub_name_hk;
    private int sort_num;
    /**
     * The element type is Serializable, so serializing a group carries its items along, provided
     * the List implementation stored here is itself serializable.
     */
    private List<WallPaperResource> data;
    private int height_style;
    private int low_style;
    private String more_text;
    private int min_version;
    private int state;
    private int is_home;

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getSub_name() {
        return sub_name;
    }

    public void setSub_name(String sub_name) {
        this.sub_name = sub_name;
    }

    public String getSub_name_en() {
        return sub_name_en;
    }

    public void setSub_name_en(String sub_name_en) {
        this.sub_name_en = sub_name_en;
    }

    public String getSub_name_hk() {
        return sub_name_hk;
    }

    public void setSub_name_hk(String sub_name_hk) {
        this.sub_name_hk = sub_name_hk;
    }

    public int getSort_num() {
        return sort_num;
    }

    public void setSort_num(int sort_num) {
        this.sort_num = sort_num;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes items changes
     * this group; it is null if setData was never called.
     */
    public List<WallPaperResource> getData() {
        return data;
    }

    /**
     * Keeps the caller's reference, so later changes to that list show through getData.
     */
    public void setData(List<WallPaperResource> data) {
        this.data = data;
    }

    public int getHeight_style() {
        return height_style;
    }

    public void setHeight_style(int height_style) {
        this.height_style = height_style;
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

    public int getIs_home() {
        return is_home;
    }

    public void setIs_home(int is_home) {
        this.is_home = is_home;
    }

    /**
     * Fields after sort_num are left out. With data set only its size is printed, for example 12
     * items give data size ='12' and an empty list gives '0'; with data null the text data is
     * null' is printed instead, so size() is never called on null.
     */
    @Override
    public String toString() {
        if (data != null) {
            return "WallResourceSubGroup{" +
                    "sid='" + sid + '\'' +
                    ", gid='" + gid + '\'' +
                    ", sub_name_en='" + sub_name_en + '\'' +
                    ", sub_name='" + sub_name + '\'' +
                    ", sub_name_hk='" + sub_name_hk + '\'' +
                    ", sort_num='" + sort_num + '\'' +
                    ", data size ='" + data.size() + '\'' +
                    '}';
        }
        return "WallResourceSubGroup{" +
                "sid='" + sid + '\'' +
                ", gid='" + gid + '\'' +
                ", sub_name_en='" + sub_name_en + '\'' +
                ", sub_name='" + sub_name + '\'' +
                ", sub_name_hk='" + sub_name_hk + '\'' +
                ", sort_num='" + sort_num + '\'' +
                ", data is null'" +
                '}';
    }
}
