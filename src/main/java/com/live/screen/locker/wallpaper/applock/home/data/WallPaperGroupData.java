/*
 * Holds the subgroup response that WallpaperApi.fetchSubGroup and fetchSubGroupNoCache return: a
 * status, the server time and a list of WallResourceSubGroup entries, filled by the Gson
 * converter.
 */
package com.live.screen.locker.wallpaper.applock.home.data;

import java.util.List;

public class WallPaperGroupData {
    private int status;            // 接口返回状态
    private long server_time;    // 服务器当前时间
    private List<WallResourceSubGroup> data;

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

    public List<WallResourceSubGroup> getData() {
        return data;
    }

    public void setData(List<WallResourceSubGroup> data) {
        this.data = data;
    }

    /**
     * Prints the list through each WallResourceSubGroup's toString when it is present, and a fixed
     * marker when it is null.
     */
    @Override
    public String toString() {
        if (data != null){
            return "VideoServerResponse{" +
                "status=" + status +
                ", server_time=" + server_time +
                ", data=" + data +
                '}';
        }else {
            return "VideoServerResponse{" +
                "status=" + status +
                ", server_time=" + server_time +
                ", data is null"  +
                '}';
        }
    }
}
