/*
 * Sets up the ad slots through AdManager at startup, keeps boolean flags in the "AdFlags"
 * preferences, and runs the ad jobs and tasks handed to it. init must run before hasFlag or
 * setFlag, because both use the application context that init stores.
 */
package com.live.screen.locker.wallpaper.applock.config;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.ads.AdManager;
import com.live.screen.locker.wallpaper.applock.tasks.AdJob;
import com.live.screen.locker.wallpaper.applock.tasks.AdTask;
import com.live.screen.locker.wallpaper.applock.util.PrefUtils;

/**
 * 配置管理：广告位初始化、广告开关标记、广告任务执行
 */
public class ConfigManager {
    private static final String PREF_FLAGS = "AdFlags";
    private static ConfigManager instance;

    private Context appContext;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the ad slots and preloads the click slot, which reloads itself after each close.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        AdManager.getInstance().init(appContext);
        AdManager.getInstance().loadAd("full_material_click");
    }

    //标记保存在本地，重启后仍然有效
    public boolean hasFlag(String key) {
        // Unset keys read false. setFlag only ever writes true, so once a flag is set, nothing
        // here clears it.
        return PrefUtils.getBoolean(appContext, PREF_FLAGS, key, false);
    }

    public void setFlag(String key) {
        PrefUtils.putBoolean(appContext, PREF_FLAGS, key, true);
    }

    public void runTask(AdJob job) {
        // Runs the job directly on the caller's thread, with no queuing.
        job.execute();
    }

    public void runTask(AdTask task) {
        // Same as the AdJob overload: execute is called synchronously on the calling thread.
        task.execute();
    }
}
