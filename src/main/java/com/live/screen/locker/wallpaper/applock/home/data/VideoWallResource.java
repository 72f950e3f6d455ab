/*
 * Holds one video wallpaper entry as parsed from JSON: a name and category in a default form plus
 * simplified and traditional Chinese variants, cover and data URLs, numeric size, duration and
 * play count, four int flags, author, tag, description and an update time. It is Serializable with
 * no explicit serialVersionUID, so the runtime derives one from the class shape, and any field
 * change makes earlier serialized copies unreadable.
 */
package com.live.screen.locker.wallpaper.applock.home.data;

import java.io.Serializable;

public class VideoWallResource implements Serializable {

    /**
     * Missing keys leave strings null and numbers 0. Gson maps each JSON key to the field of the
     * same name, so renaming a field changes which key it reads.
     */
    private String video_name; // 视频名称
    private String video_name_zh_cn; // 视频名称-简体中文
    private String video_name_zh_tw; // 视频名称-繁体中文
    /**
     * Category text in the default form; type_zh_cn and type_zh_tw carry the same category in the
     * two Chinese scripts and may each be null independently.
     */
    private String type; // 视频分类
    private String type_zh_cn; // 视频分类-简体中文
    private String type_zh_tw; // 视频分类-繁体中文
    private String image_url; // 视频封面地址
    private String data_url; // 视频URL地址
    /**
     * size, duration and play_num are ints, so a JSON number beyond 2147483647 or one with a
     * fraction makes Gson fail the whole parse.
     */
    private int size; // 视频大小
    private int duration; // 视频时长
    private int play_num; // 视频播放次数
    /**
     * The four flags are ints, not booleans, so the JSON must carry numbers here; a true or false
     * value makes Gson throw rather than convert. An absent flag reads as 0.
     */
    private int isnew; // 是否最新视频
    private int ishot; // 是否最热视频
    private int isvoice; // 是否有声音
    private int ischosen; // 是否精选
    private String author; // 视频作者
    private String tag; // 视频标签
    private String desc; // 视频描述
    /**
     * Kept as a long so that values beyond the int range, such as epoch milliseconds, fit.
     */
    private long update_time; // 更新时间

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getVideo_name_zh_cn() {
        return video_name_zh_cn;
    }

    public void setVideo_name_zh_cn(String video_name_zh_cn) {
        this.video_name_zh_cn = video_name_zh_cn;
    }

    public String getVideo_name_zh_tw() {
        return video_name_zh_tw;
    }

    public void setVideo_name_zh_tw(String video_name_zh_tw) {
        this.video_name_zh_tw = video_name_zh_tw;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_zh_cn() {
        return type_zh_cn;
    }

    public void setType_zh_cn(String type_zh_cn) {
        this.type_zh_cn = type_zh_cn;
    }

    public String getType_zh_tw() {
        return type_zh_tw;
    }

    public void setType_zh_tw(String type_zh_tw) {
        this.type_zh_tw = type_zh_tw;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getData_url() {
        return data_url;
    }

    public void setData_url(String data_url) {
        this.data_url = data_url;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPlay_num() {
        return play_num;
    }

    public void setPlay_num(int play_num) {
        this.play_num = play_num;
    }

    public int getIsnew() {
        return isnew;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

    public int getIshot() {
        return ishot;
    }

    public void setIshot(int ishot) {
        this.ishot = ishot;
    }

    public int getIsvoice() {
        return isvoice;
    }

    public void setIsvoice(int isvoice) {
        this.isvoice = isvoice;
    }

    public int getIschosen() {
        return ischosen;
    }

    public void setIschosen(int ischosen) {
        this.ischosen = ischosen;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    /**
     * Lists every field; string values are quoted, so a null string prints as 'null' inside
     * quotes.
     */
    @Override
    public String toString() {
        return "VideoWallResource{" +
            "video_name='" + video_name + '\'' +
            ", video_name_zh_cn='" + video_name_zh_cn + '\'' +
            ", video_name_zh_tw='" + video_name_zh_tw + '\'' +
            ", type='" + type + '\'' +
            ", type_zh_cn='" + type_zh_cn + '\'' +
            ", type_zh_tw='" + type_zh_tw + '\'' +
            ", image_url='" + image_url + '\'' +
            ", data_url='" + data_url + '\'' +
            ", size=" + size +
            ", duration=" + duration +
            ", play_num=" + play_num +
            ", isnew=" + isnew +
            ", ishot=" + ishot +
            ", isvoice=" + isvoice +
            ", ischosen=" + ischosen +
            ", author='" + author + '\'' +
            ", tag='" + tag + '\'' +
            ", desc='" + desc + '\'' +
            ", update_time=" + update_time +
            '}';
    }
}
