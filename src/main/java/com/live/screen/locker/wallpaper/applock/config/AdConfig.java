/*
 * Keeps counts of wallpaper clicks and downloads in the "AdConfig" preferences, and draws a random
 * yes or no weighted by a remotely configured percent. The singleton holds only the Random, and
 * the counts live in preferences, so they survive restarts.
 */
package com.live.screen.locker.wallpaper.applock.config;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.util.PrefUtils;

import java.util.Random;

/**
 * 广告计数：素材点击次数、下载次数，以及按比例展示
 */
public class AdConfig {
    private static final String PREF_NAME = "AdConfig";
    private static AdConfig instance;
    private Random random = new Random();

    private AdConfig() {
    }

    public static AdConfig getInstance() {
        if (instance == null) {
            synchronized (AdConfig.class) {
                if (instance == null) {
                    instance = new AdConfig();
                }
            }
        }
        return instance;
    }

    public int getClickTimes(Context context) {
        return PrefUtils.getInt(context, PREF_NAME, "click_times");
    }

    public void incrementClickTimes(Context context) {
        // Adds one to whatever getInt returns for the key, including its value for an unset key.
        PrefUtils.putInt(context, PREF_NAME, "click_times", getClickTimes(context) + 1);
    }

    public int getDownloadTimes(Context context) {
        return PrefUtils.getInt(context, PREF_NAME, "download_times");
    }

    public void incrementDownloadTimes(Context context) {
        PrefUtils.putInt(context, PREF_NAME, "download_times", getDownloadTimes(context) + 1);
    }

    /**
     * True for a share of calls given by the remote percent under key (0-100); an unset or
     * non-numeric value uses defaultPercent.
     */
    public boolean isInPercent(Context context, String key, int defaultPercent) {
        int percent = defaultPercent;
        try {
            // Example: the value "30" gives a percent of 30, and nextInt(100) passes only for 0 to
            // 29, so about 30% of calls return true. An unknown key yields "", which fails to
            // parse and keeps defaultPercent. A percent of 0 never passes, and 100 or more always
            // passes.
            percent = Integer.valueOf(RemoteConfigManager.getInstance(context).getRemoteConfig().getString(key));
        } catch (Exception e) {

        }
        return random.nextInt(100) < percent;
    }
}
