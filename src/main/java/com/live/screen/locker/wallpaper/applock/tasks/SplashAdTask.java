/*
 * Decides at launch whether to show the full_splash interstitial. A percentage comes from remote
 * config, with the key chosen by AbTestHelper.isBuyUser. A zero or unreadable value means the
 * callback continues with no ad. Otherwise AdConfig.isInPercent decides whether to try the ad; a
 * missing ad reports onFailed.
 */
package com.live.screen.locker.wallpaper.applock.tasks;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.config.AbTestHelper;
import com.live.screen.locker.wallpaper.applock.config.AdConfig;
import com.live.screen.locker.wallpaper.applock.config.RemoteConfigManager;
import com.live.screen.locker.wallpaper.applock.ads.AdCallback;
import com.live.screen.locker.wallpaper.applock.ads.AdManager;

/**
 * 启动广告
 * 检测条件，并显示广告。显示后的回调会被该类监听，应该放在合适的地方通知外部
 */

public class SplashAdTask extends AdJob {
    private AdCallback callback;

    public SplashAdTask(Context context, AdCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public void execute() {
        if (context == null) {
            if (callback != null)
                callback.onContinue();
            return;
        }

        // The default here is 0, not -1, so a missing or unparsable value turns the splash ad off.
        int startPagePercent = 0;
        try {
            if (AbTestHelper.isBuyUser(context)) {
                startPagePercent = Integer.valueOf(RemoteConfigManager.getInstance(context).getRemoteConfig().getString("start_page_percent"));
            } else {
                startPagePercent = Integer.valueOf(RemoteConfigManager.getInstance(context).getRemoteConfig().getString("or_start_page_percent"));
            }
        } catch (Exception e) {

        }


        if (startPagePercent == 0) {
            if (callback != null)
                callback.onContinue();
        } else {
            // The key passed here is always start_page_percent, even when the percentage above
            // came from the or_ key.
            if (AdConfig.getInstance().isInPercent(context, "start_page_percent", 0)) {
                showSplashAd();
                return;
            }

            if (callback != null)
                callback.onContinue();
        }
    }

    /**
     * The splash slot does not reload on close, so it shows only an ad loaded elsewhere within the
     * last hour; otherwise the callback gets onFailed with code -1.
     */
    private void showSplashAd() {
        if (AdManager.getInstance().isAdLoaded("full_splash")) {
            AdManager.getInstance().showAd("full_splash", callback);
        } else {
            if (callback != null)
                callback.onFailed("full_splash not loaded", -1);
        }
    }
}
