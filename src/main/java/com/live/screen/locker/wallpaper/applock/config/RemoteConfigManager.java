/*
 * Serves ad display parameters as strings from an in-memory map, filled with built-in defaults
 * when the singleton is created. Callers read them through getRemoteConfig().getString, and
 * AdConfig.isInPercent parses them as numbers.
 */
package com.live.screen.locker.wallpaper.applock.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 远程配置：广告展示参数。没有配置服务器，取应用内置的默认值
 */
public class RemoteConfigManager {
    private static RemoteConfigManager instance;
    private RemoteConfig remoteConfig = new RemoteConfig();

    private RemoteConfigManager() {
        // 点击第3次起每隔2次展示；下载每次展示；启动页不展示。or_ 为非买量用户
        remoteConfig.setDefault("click_ad_time", "3");
        remoteConfig.setDefault("click_ad_space", "2");
        remoteConfig.setDefault("or_click_ad_time", "3");
        remoteConfig.setDefault("or_click_ad_space", "2");
        remoteConfig.setDefault("download_ad_time", "1");
        remoteConfig.setDefault("download_ad_space", "0");
        remoteConfig.setDefault("or_download_ad_time", "1");
        remoteConfig.setDefault("or_download_ad_space", "0");
        // Percents are strings. Read through AdConfig.isInPercent, "0" never passes, because
        // nextInt(100) is never below 0.
        remoteConfig.setDefault("start_page_percent", "0");
        remoteConfig.setDefault("or_start_page_percent", "0");
    }

    public static RemoteConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public static class RemoteConfig {
        private Map<String, String> values = new HashMap<>();

        /**
         * Package-private, so only code in this package can add values. A second call with the
         * same key replaces the first value.
         */
        void setDefault(String key, String value) {
            values.put(key, value);
        }

        /**
         * "" for an unknown key.
         */
        public String getString(String key) {
            String value = values.get(key);
            // Unknown keys give "" instead of null, so callers can compare without a null check.
            // Integer.valueOf("") throws, and AdConfig.isInPercent catches that and falls back to
            // its default.
            return value == null ? "" : value;
        }
    }
}
