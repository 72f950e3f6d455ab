package com.live.screen.locker.wallpaper.applock.home.data;

/**
 * Envelope of the home endpoint: status and server_time as in ServerResource, and data holding the
 * top items and the groups, or null when absent.
 */
public class HomeData {

    private int status; // 接口返回状态
    private long server_time; // 服务器当前时间
    private HomeDataItem data;

    public HomeDataItem getData() {
        return data;
    }
}
