/*
 * Holds the response that WallpaperApi's group calls return: a status code, the server time and a
 * list of WallResourceGroup entries, all filled by the Gson converter that RetrofitClient
 * installs.
 */
package com.live.screen.locker.wallpaper.applock.home.data;

import java.util.List;

public class ServerResource {

    private int status; // 接口返回状态
    private long server_time; // 服务器当前时间
    private List<WallResourceGroup> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getServer_time() {
        return server_time;
    }

    public void setServer_time(long server_time) {
        this.server_time = server_time;
    }

    public List<WallResourceGroup> getData() {
        return data;
    }

    public void setData(List<WallResourceGroup> data) {
        this.data = data;
    }

    /**
     * Branches on data only to choose the tail text; when the list is present, it is printed
     * through List.toString, which calls each WallResourceGroup's toString.
     */
    @Override public String toString() {
        if (data != null) {
            return "VideoServerResponse{" +
                "status=" + status +
                ", server_time=" + server_time +
                ", data=" + data +
                '}';
        } else {
            return "VideoServerResponse{" +
                "status=" + status +
                ", server_time=" + server_time +
                ", data is null" +
                '}';
        }
    }
}
