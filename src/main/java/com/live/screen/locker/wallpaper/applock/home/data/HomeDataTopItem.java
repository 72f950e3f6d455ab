package com.live.screen.locker.wallpaper.applock.home.data;

/**
 * One item of the home top carousel: its picture, an optional video, and the group it opens.
 * Gson fills the fields by their snake_case names.
 */
public class HomeDataTopItem {

    private String img_url;
    private String video_url;
    private long group_id;
    private int index;
    private int is_center; // 大于0时放在中间

    public String getImg_url() {
        return img_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public long getGroup_id() {
        return group_id;
    }

    public int getIndex() {
        return index;
    }

    public int getIs_center() {
        return is_center;
    }
}
