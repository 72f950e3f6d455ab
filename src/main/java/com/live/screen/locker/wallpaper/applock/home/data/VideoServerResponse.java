/*
 * Holds a status, the server time and a list of VideoWallResource entries read from a response;
 * toString prints all three.
 */
package com.live.screen.locker.wallpaper.applock.home.data;

import java.util.List;

public class VideoServerResponse {

    private int status; // 接口返回状态
    private long server_time; // 服务器当前时间
    private List<VideoWallResource> video_data;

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

    public List<VideoWallResource> getVideo_data() {
        return video_data;
    }

    public void setVideo_data(List<VideoWallResource> video_data) {
        this.video_data = video_data;
    }

    /**
     * A null video_data prints as null through string concatenation, so this never throws on a
     * missing list.
     */
    @Override public String toString() {
        return "VideoServerResponse{" +
            "status=" + status +
            ", server_time=" + server_time +
            ", video_data=" + video_data +
            '}';
    }
}
