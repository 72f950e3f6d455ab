/*
 * Holds one static wallpaper content record as flat JSON fields: the app it belongs to, a fun id
 * and name, its group with that group's name, icon and order, and the content's own ids, names,
 * icon, package, size, popularity, order, minimum app version and five spare strings. No field
 * carries @SerializedName, so with Gson's default naming each field name is also its JSON key.
 * Getters and setters only copy values, and toString lists every field.
 */
package com.live.screen.locker.wallpaper.applock.home.data;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID, so the runtime computes one from the class
 * structure. Adding, removing or retyping a field therefore makes previously serialized instances
 * fail to deserialize.
 */
public class StaticWallResource implements Serializable {

    /**
     * An absent int key reads as 0 and an absent string key as null, so a 0 id cannot be told
     * apart from a missing one.
     */
    private int app_id; // int app的ID 唯一
    private String app_name; // string//app的名字
    private int fun_id;
    private String fun_name;
    private int group_id; // int 模块的ID
    private String group_unique_name; // string 模块的唯一标识
    private String group_name; // string 模块的名字
    private String group_icon; // string 模块的图标
    /**
     * group_order and content_order are plain ints; this class does no sorting, so any ordering is
     * up to the caller.
     */
    private int group_order; // int 模块的顺序。
    private int content_id; // int 此条内容的ID
    /**
     * unique_name_s is a String key alongside the int content_id; the class enforces no relation
     * or uniqueness between the two.
     */
    private String unique_name_s; // string此条内容ID 唯一标识
    private String content_name; // string 内容的名字
    /**
     * content_utc is a String, not a number, so any time comparison must parse it first; a JSON
     * number here is still accepted and stored as its text.
     */
    private String content_utc; // 内容的utc
    private String content_icon; // string 内容的图标
    private String content_zip; // string 内容的包名
    /**
     * An int, so a JSON value above 2147483647 or one with a fractional part makes Gson reject the
     * whole record.
     */
    private int content_size; // int 内容包大小
    private int content_hot;    //热度
    private int content_order; // int 内容顺序
    /**
     * Stored as a String, so comparing versions needs parsing first; plain string comparison would
     * put "10" before "9".
     */
    private String content_min_version; // 该内容对应当前软件的最低版本
    /**
     * The five backup strings are read, stored and printed like the other strings; no code here
     * interprets them.
     */
    private String content_backup_1;                // 备用
    private String content_backup_2;                // 备用
    private String content_backup_3;                // 备用
    private String content_backup_4;                // 备用
    private String content_backup_5;                //备用

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public int getFun_id() {
        return fun_id;
    }

    public void setFun_id(int fun_id) {
        this.fun_id = fun_id;
    }

    public String getFun_name() {
        return fun_name;
    }

    public void setFun_name(String fun_name) {
        this.fun_name = fun_name;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getGroup_unique_name() {
        return group_unique_name;
    }

    public void setGroup_unique_name(String group_unique_name) {
        this.group_unique_name = group_unique_name;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_icon() {
        return group_icon;
    }

    public void setGroup_icon(String group_icon) {
        this.group_icon = group_icon;
    }

    public int getGroup_order() {
        return group_order;
    }

    public void setGroup_order(int group_order) {
        this.group_order = group_order;
    }

    public int getContent_id() {
        return content_id;
    }

    public void setContent_id(int content_id) {
        this.content_id = content_id;
    }

    public String getUnique_name_s() {
        return unique_name_s;
    }

    public void setUnique_name_s(String unique_name_s) {
        this.unique_name_s = unique_name_s;
    }

    public String getContent_name() {
        return content_name;
    }

    public void setContent_name(String content_name) {
        this.content_name = content_name;
    }

    public String getContent_utc() {
        return content_utc;
    }

    public void setContent_utc(String content_utc) {
        this.content_utc = content_utc;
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

    public int getContent_size() {
        return content_size;
    }

    public void setContent_size(int content_size) {
        this.content_size = content_size;
    }

    public int getContent_hot() {
        return content_hot;
    }

    public void setContent_hot(int content_hot) {
        this.content_hot = content_hot;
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

    public String getContent_backup_1() {
        return content_backup_1;
    }

    public void setContent_backup_1(String content_backup_1) {
        this.content_backup_1 = content_backup_1;
    }

    public String getContent_backup_2() {
        return content_backup_2;
    }

    public void setContent_backup_2(String content_backup_2) {
        this.content_backup_2 = content_backup_2;
    }

    public String getContent_backup_3() {
        return content_backup_3;
    }

    public void setContent_backup_3(String content_backup_3) {
        this.content_backup_3 = content_backup_3;
    }

    public String getContent_backup_4() {
        return content_backup_4;
    }

    public void setContent_backup_4(String content_backup_4) {
        this.content_backup_4 = content_backup_4;
    }

    public String getContent_backup_5() {
        return content_backup_5;
    }

    public void setContent_backup_5(String content_backup_5) {
        this.content_backup_5 = content_backup_5;
    }

    /**
     * Most string fields are wrapped in single quotes, while content_utc and content_min_version
     * are printed without them; null strings print as null.
     */
    @Override public String toString() {
        return "StaticWallResource{" +
            "app_id=" + app_id +
            ", app_name='" + app_name + '\'' +
            ", fun_id=" + fun_id +
            ", fun_name='" + fun_name + '\'' +
            ", group_id=" + group_id +
            ", group_unique_name='" + group_unique_name + '\'' +
            ", group_name='" + group_name + '\'' +
            ", group_icon='" + group_icon + '\'' +
            ", group_order=" + group_order +
            ", content_id=" + content_id +
            ", unique_name_s='" + unique_name_s + '\'' +
            ", content_name='" + content_name + '\'' +
            ", content_utc=" + content_utc +
            ", content_icon='" + content_icon + '\'' +
            ", content_zip='" + content_zip + '\'' +
            ", content_size=" + content_size +
            ", content_hot=" + content_hot +
            ", content_order=" + content_order +
            ", content_min_version=" + content_min_version +
            ", content_backup_1='" + content_backup_1 + '\'' +
            ", content_backup_2='" + content_backup_2 + '\'' +
            ", content_backup_3='" + content_backup_3 + '\'' +
            ", content_backup_4='" + content_backup_4 + '\'' +
            ", content_backup_5='" + content_backup_5 + '\'' +
            '}';
    }
}
