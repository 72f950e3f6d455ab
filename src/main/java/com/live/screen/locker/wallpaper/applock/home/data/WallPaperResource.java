/*
 * Describes one wallpaper item as a LitePal model whose private fields become table columns: names
 * in three languages, icon, zip and video locations, ordering, integer flags, counters, filter
 * details and a wall type. Each field is read and written only through a plain getter and setter,
 * with no checks or derived values. Extending LitePalSupport lets LitePal store instances, and
 * implementing Serializable lets a whole item be written to a stream as one object. Two boolean
 * fields start from fixed defaults, and toString prints only the first block of fields.
 */
package com.live.screen.locker.wallpaper.applock.home.data;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class WallPaperResource extends LitePalSupport implements Serializable {
    /**
     * String constants open to other classes; nothing in this class checks wall_type against them,
     * so setWallType accepts any string, null included.
     */
    public final static String WALL_DRAG = "wall_drag";
    public final static String WALL_LIVE = "wall_live";
    public final static String WALL_STATIC = "wall_static";

    /**
     * LitePal builds this column as unique with a default of -1, so the database rejects a second
     * row with the same id; the Java field itself starts at 0 until set.
     */
    @Column(unique = true, defaultValue = "-1")
    private long id;
    private String content_name_en;
    private String content_name_cn;
    private String content_name_hk;
    private int group_id;
    private String content_icon;
    private String content_zip;
    private String content_video;
    private String content_pre_video;
    private int content_order;
    /**
     * Kept as a String, unlike the int min_version of WallResourceSubGroup, so any version
     * comparison needs parsing first.
     */
    private String content_min_version;
    private int content_hot;
    private int content_state;
    private int isnew;
    private int ishot;
    private int isvoice;
    private int ischosen;
    private String author;
    private String tag;
    private String desc;
    /**
     * Size and the two counters are long while the show_ fields beside them are int; nothing in
     * this class links a show_ value to its counter.
     */
    private long content_size;
    private int video_voice;
    private int video_bg;
    private int show_like_count;
    private long like_count;
    private int show_download_count;
    private long download_count;
    private String filter_name;
    private String filter_resource;
    private long update_time;
    private String wall_type;


    /**
     * Starts true, so every new instance, whatever its source, counts as online until
     * setOnlineRes(false) is called.
     */
    private boolean isOnlineRes =true;// 是否是在线资源
    /**
     * Starts false; only setDownloaded changes it, and nothing here derives it from content_zip or
     * content_video.
     */
    private boolean downloaded;

    /**
     * These accessors use the camel-case name WallType while the field keeps its underscore name,
     * unlike most accessors here, which copy the field name.
     */
    public String getWallType() {
        return wall_type;
    }

    public void setWallType(String wall_type) {
        this.wall_type = wall_type;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent_name_en() {
        return content_name_en;
    }

    public void setContent_name_en(String content_name_en) {
        this.content_name_en = content_name_en;
    }

    public String getContent_name_cn() {
        return content_name_cn;
    }

    public void setContent_name_cn(String content_name_cn) {
        this.content_name_cn = content_name_cn;
    }

    public String getContent_name_hk() {
        return content_name_hk;
    }

    public void setContent_name_hk(String content_name_hk) {
        this.content_name_hk = content_name_hk;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getContent_icon() {
        return content_icon;
    }

    public void setContent_icon(String content_icon) {
        this.content_icon = content_icon;
    }

    public String getContent_zip() {
        return content_zip;
    }

    public void setContent_zip(String content_zip) {
        this.content_zip = content_zip;
    }

    public String getContent_video() {
        return content_video;
    }

    public void setContent_video(String content_video) {
        this.content_video = content_video;
    }

    public String getContent_pre_video() {
        return content_pre_video;
    }

    public void setContent_pre_video(String content_pre_video) {
        this.content_pre_video = content_pre_video;
    }

    public int getContent_order() {
        return content_order;
    }

    public void setContent_order(int content_order) {
        this.content_order = content_order;
    }

    public String getContent_min_version() {
        return content_min_version;
    }

    public void setContent_min_version(String content_min_version) {
        this.content_min_version = content_min_version;
    }

    public int getContent_hot() {
        return content_hot;
    }

    public void setContent_hot(int content_hot) {
        this.content_hot = content_hot;
    }

    public int getContent_state() {
        return content_state;
    }

    public void setContent_state(int content_state) {
        this.content_state = content_state;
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


    public boolean isOnlineRes() {
        return isOnlineRes;
    }

    /**
     * The parameter drops the is prefix, so this plain assignment writes the field isOnlineRes
     * without needing this.
     */
    public void setOnlineRes(boolean onlineRes) {
        isOnlineRes = onlineRes;
    }

    public long getContent_size() {
        return content_size;
    }

    public void setContent_size(long content_size) {
        this.content_size = content_size;
    }

    public int getVideo_voice() {
        return video_voice;
    }

    public void setVideo_voice(int video_voice) {
        this.video_voice = video_voice;
    }

    public int getVideo_bg() {
        return video_bg;
    }

    public void setVideo_bg(int video_bg) {
        this.video_bg = video_bg;
    }

    public int getShow_like_count() {
        return show_like_count;
    }

    public void setShow_like_count(int show_like_count) {
        this.show_like_count = show_like_count;
    }

    public long getLike_count() {
        return like_count;
    }

    public void setLike_count(long like_count) {
        this.like_count = like_count;
    }

    public int getShow_download_count() {
        return show_download_count;
    }

    public void setShow_download_count(int show_download_count) {
        this.show_download_count = show_download_count;
    }

    public long getDownload_count() {
        return download_count;
    }

    public void setDownload_count(long download_count) {
        this.download_count = download_count;
    }

    public String getFilter_name() {
        return filter_name;
    }

    public void setFilter_name(String filter_name) {
        this.filter_name = filter_name;
    }

    public String getFilter_resource() {
        return filter_resource;
    }

    public void setFilter_resource(String filter_resource) {
        this.filter_resource = filter_resource;
    }

    /**
     * Prints only the 13 fields from id through content_state; every later field, from isnew to
     * wall_type, and both boolean flags never appear. Some values are wrapped in single quotes and
     * some are not, and a null string prints as null, for example content_video=null.
     */
    @Override
    public String toString() {
        return "WallPaperResource{" +
                "id='" + id + '\'' +
                ", content_name_en='" + content_name_en + '\'' +
                ", content_name_cn='" + content_name_cn + '\'' +
                ", content_name_hk='" + content_name_hk + '\'' +
                ", group_id='" + group_id + '\'' +
                ", content_icon='" + content_icon + '\'' +
                ", content_zip='" + content_zip + '\'' +
                ", content_video=" + content_video +
                ", content_pre_video=" + content_pre_video +
                ", content_order='" + content_order + '\'' +
                ", content_min_version=" + content_min_version +
                ", content_hot=" + content_hot +
                ", content_state=" + content_state +
                '}';
    }

}
