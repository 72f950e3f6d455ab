/*
 * Static accessors over one shared-preferences file. It stores the chosen wallpaper type for the
 * lock and home screens, the sound switches and volume, the lock switch, the clock format and
 * wallpaper paths. Type checks compare the stored string with fixed values, so a stored value
 * matching none of them makes every check false. isCurrentWallResource and isLockWallResource map
 * a downloaded resource to its local file path and compare it with the path the active preview or
 * lock screen uses. isVersionSupported compares the app's version code with the resource's
 * minimum. The nested FilterConfigPreferences keeps filter settings in the same file, under
 * caller-given or fixed keys.
 */
package com.live.screen.locker.wallpaper.applock.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.live.screen.locker.wallpaper.applock.util.PrefUtils;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.drag.DragWallPreviewActivity;
import com.live.screen.locker.wallpaper.applock.home.live.LiveWallPreviewActivity;
import com.live.screen.locker.wallpaper.applock.home.staticw.StaticPreviewActivity;
import com.live.screen.locker.wallpaper.applock.locker.LockerVideoWallpaper;
import com.live.screen.locker.wallpaper.applock.wall.render.ImageRenderer;
import com.live.screen.locker.wallpaper.applock.wall.render.VideoSourceRenderer;

public class WallPreferences {

    /**
     * Callers must pass one of the lock type strings that the checks below compare against (live,
     * static or drag); any other value makes all three return false.
     */
    public static void setLockWallType(Context context, String type) {
        PrefUtils.putString(context, "sp_wall_setting", "lock_key_current_wall_type", type);
    }

    public static boolean isLockLiveWall(Context context) {
        return TextUtils.equals("lock_wall_type_live", PrefUtils.getString(context, "sp_wall_setting", "lock_key_current_wall_type"));
    }

    public static boolean isLockStaticWall(Context context) {
        return TextUtils.equals("lock_wall_type_static", PrefUtils.getString(context, "sp_wall_setting", "lock_key_current_wall_type"));

    }

    public static boolean isLockDragWall(Context context) {
        return TextUtils.equals("lock_wall_type_drag", PrefUtils.getString(context, "sp_wall_setting", "lock_key_current_wall_type"));

    }

    /**
     * Same scheme for the home screen, with its own key and the home-prefixed type strings.
     */
    public static void setHomeWallType(Context context, String type) {
        PrefUtils.putString(context, "sp_wall_setting", "home_key_current_wall_type", type);
    }

    public static boolean isHomeLiveWall(Context context) {
        return TextUtils.equals("home_wall_type_live", PrefUtils.getString(context, "sp_wall_setting", "home_key_current_wall_type"));
    }

    public static boolean isHomeStaticWall(Context context) {
        return TextUtils.equals("home_wall_type_static", PrefUtils.getString(context, "sp_wall_setting", "home_key_current_wall_type"));

    }

    /**
     * 拖拽壁纸
     */
    public static boolean isHomeDragWall(Context context) {
        return TextUtils.equals("home_wall_type_drag", PrefUtils.getString(context, "sp_wall_setting", "home_key_current_wall_type"));
    }

    /**
     * Turning sound on while the stored volume is 0, its default when unset, first sets the volume
     * to 0.5, so enabling sound never leaves it silent. Turning sound off leaves the volume as it
     * is. Example: on a fresh install, setDeskWallVoice(ctx, true) stores volume 0.5 and flag
     * true.
     */
    public static void setDeskWallVoice(Context context, boolean on) {
        if (on && getVoiceVolume(context) == 0) {
            setVoiceVolume(context, 0.5f);
        }
        PrefUtils.putBoolean(context, "sp_wall_setting", "key_desk_wall_voice", on);

    }

    /**
     * Shares the single stored volume with the desktop switch, so a volume set here also applies
     * to desktop sound.
     */
    public static void setLockWallVoice(Context context, boolean on) {
        if (on && getVoiceVolume(context) == 0) {
            setVoiceVolume(context, 0.5f);
        }
        PrefUtils.putBoolean(context, "sp_wall_setting", "key_lock_wall_voice", on);
    }

    public static void setLockSwitch(Context context, boolean on) {
        PrefUtils.putBoolean(context, "sp_wall_setting", "lock_switch", on);
    }

    /**
     * Defaults to true, so the lock screen counts as on until false is stored.
     */
    public static boolean isLockSwitchOn(Context context) {
        return PrefUtils.getBoolean(context, "sp_wall_setting", "lock_switch", true);
    }

    /**
     * True if any of the three preview activities reports an active wallpaper; each check is
     * delegated to that activity class.
     */
    public static boolean isPreviewShowing(Context context) {
        if (LiveWallPreviewActivity.isLiveWallpaperActive(context) || StaticPreviewActivity.isLiveWallpaperActive(context) || DragWallPreviewActivity.isLiveWallpaperActive(context)) {
            return true;
        }
        return false;
    }

    /**
     * Both sound flags default to false when never stored.
     */
    public static boolean isDeskWallVoiceOn(Context context) {
        return PrefUtils.getBoolean(context, "sp_wall_setting", "key_desk_wall_voice", false);
    }

    public static boolean isLockWallVoiceOn(Context context) {
        return PrefUtils.getBoolean(context, "sp_wall_setting", "key_lock_wall_voice", false);
    }

    /**
     * A null context or a null or empty path is ignored, so the stored path cannot be cleared
     * through this method.
     */
    public static void setLockStaticPicPath(Context context, String path) {
        if (TextUtils.isEmpty(path) || context == null) {
            return;
        }
        PrefUtils.putString(context, "sp_wall_setting", "lock_wall_static_pic_path", path);
    }

    public static String getLockStaticPicPath(Context context) {
        return PrefUtils.getString(context, "sp_wall_setting", "lock_wall_static_pic_path");
    }

    public static void setHours12System(Context context, boolean is12HoursSystem) {
        PrefUtils.putBoolean(context, "sp_wall_setting", "key_hours_12_system", is12HoursSystem);
    }

    /**
     * Defaults to the 12-hour clock when never set.
     */
    public static boolean isHours12System(Context context) {
        return PrefUtils.getBoolean(context, "sp_wall_setting", "key_hours_12_system", true);
    }

    public static void setVoiceVolume(Context context, float volume) {
        PrefUtils.putFloat(context, "sp_wall_setting", "key_voice_number", volume);
    }

    /**
     * Returns 0 when no volume was stored; the voice setters treat 0 as the cue to apply 0.5.
     */
    public static float getVoiceVolume(Context context) {
        return PrefUtils.getFloat(context, "sp_wall_setting", "key_voice_number", 0);
    }


    /**
     * 判断传入的WallPaperResource是否在桌面或者预览页面展示
     */
    public static boolean isCurrentWallResource(Context context, WallPaperResource wallPaperResource) {
        if (wallPaperResource == null || context == null) {
            return false;
        }

        // The resource is resolved to its local cached path and compared with the video source
        // during a live preview, or with the image source during a static preview. Drag wallpapers
        // are matched by their zip content instead.
        WallPaperFileCache wallPaperFileCache = new WallPaperFileCache(context);
        String contentPath = wallPaperFileCache.getLocalPath(wallPaperResource);

        return (LiveWallPreviewActivity.isLiveWallpaperActive(context) && TextUtils.equals(contentPath, VideoSourceRenderer.loadVideoSource(context))) ||
                (StaticPreviewActivity.isLiveWallpaperActive(context) && TextUtils.equals(contentPath, ImageRenderer.getImageSource(context))) ||
                isDragPreviewResource(context, wallPaperResource);
    }

    /**
     * Drag resources compare getContent_zip with the stored home wall pic rather than a cached
     * file path, so the value stored by setHomeWallPic must be that same zip value for a match.
     */
    private static boolean isDragPreviewResource(Context context, WallPaperResource wallPaperResource) {
        return DragWallPreviewActivity.isLiveWallpaperActive(context) && TextUtils.equals(wallPaperResource.getContent_zip(), WallPreferences.getHomeWallPic(context));
    }

    /**
     * 判断现在锁屏拖拽壁纸是否用的是wallPaperResource
     */
    private static boolean isLockDragResource(Context context, WallPaperResource wallPaperResource) {
        // The lock drag picture is read from the filter settings under the fixed key
        // drag_lock_pic_path, so the code that stores the lock drag choice must use that key
        // through FilterConfigPreferences.
        return isLockDragWall(context) && TextUtils.equals(wallPaperResource.getContent_zip(),
                FilterConfigPreferences.getFilterConfig(context, "drag_lock_pic_path"));
    }

    /**
     * 判断传入的WallPaperResource是否在锁屏使用
     */
    public static boolean isLockWallResource(Context context, WallPaperResource wallPaperResource) {
        if (wallPaperResource == null || context == null) {
            return false;
        }

        WallPaperFileCache wallPaperFileCache = new WallPaperFileCache(context);
        String contentPath = wallPaperFileCache.getLocalPath(wallPaperResource);
        // Each branch first requires the stored lock type to match. A resource whose path equals
        // an old live video path is therefore not reported while the lock type is static.
        return (isLockLiveWall(context) && TextUtils.equals(contentPath, LockerVideoWallpaper.getVideoPath(context))) ||
                (isLockStaticWall(context) && TextUtils.equals(contentPath, getLockStaticPicPath(context))) ||
                isLockDragResource(context, wallPaperResource);
    }

    public static void setLockerWallPic(Context context, String lockerWallPic) {
        PrefUtils.putString(context, "sp_wall_setting", "locker_wall_pic", lockerWallPic);
    }

    public static String getLockerWallPic(Context context) {
        return PrefUtils.getString(context, "sp_wall_setting", "locker_wall_pic");
    }

    public static void setHomeWallPic(Context context, String homeWallPic) {
        PrefUtils.putString(context, "sp_wall_setting", "home_wall_pic", homeWallPic);
    }

    public static String getHomeWallPic(Context context) {
        return PrefUtils.getString(context, "sp_wall_setting", "home_wall_pic");
    }

    /**
     * 判断当前apk版本是否支持传入的WallPaperResource
     */
    public static boolean isVersionSupported(Context context, WallPaperResource wallPaperResource) {
        if (context == null || wallPaperResource == null) {
            return false;
        }

        // Both values start at 0. If the package lookup throws, the result is 0 >= 0, which is
        // true. A null or non-numeric minimum makes Integer.valueOf throw NumberFormatException,
        // leaving the minimum at 0, so the result is again true. Example: version code 12 with
        // minimum "15" gives 12 >= 15, which is false.
        int currentVerCode = 0;
        int minVerSupport = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVerCode = packageInfo.versionCode;

            minVerSupport = Integer.valueOf(wallPaperResource.getContent_min_version());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentVerCode >= minVerSupport;
    }

    ///////////////////////////////Filter相关配置项

    public static class FilterConfigPreferences {
        /**
         * A null context, an empty key or an empty value is ignored, so an entry cannot be cleared
         * here. Keys share the file with every other wallpaper setting, so a caller-chosen key
         * must not match one of the fixed keys above.
         */
        public static void setFilterConfig(Context context, String key, String filterConfig) {
            if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(filterConfig)) {
                return;
            }

            PrefUtils.putString(context, "sp_wall_setting", key, filterConfig);
        }

        public static String getFilterConfig(Context context, String key) {
            return PrefUtils.getString(context, "sp_wall_setting", key);
        }

        public static void setFilterConfigPath(Context context, String filterConfigPath) {
            if (context == null || TextUtils.isEmpty(filterConfigPath)) {
                return;
            }

            PrefUtils.putString(context, "sp_wall_setting", "filter_config_path", filterConfigPath);
        }

        public static String getFilterConfigPath(Context context) {
            return PrefUtils.getString(context, "sp_wall_setting", "filter_config_path");
        }

        /**
         * The click filter path is stored separately from the general filter path, with the same
         * null and empty guard.
         */
        public static void setClickFilterConfigPath(Context context, String filterConfigPath) {
            if (context == null || TextUtils.isEmpty(filterConfigPath)) {
                return;
            }

            PrefUtils.putString(context, "sp_wall_setting", "click_filter_config_path", filterConfigPath);
        }

        public static String getClickFilterConfigPath(Context context) {
            return PrefUtils.getString(context, "sp_wall_setting", "click_filter_config_path");
        }

    }


}
