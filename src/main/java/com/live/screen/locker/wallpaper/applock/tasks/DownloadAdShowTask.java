/*
 * Decides, after a material download, whether to show the full_material_download interstitial. It
 * follows ClickAdTask, but uses the stored download count, and it first needs
 * IpLocationTracker.isCloakokDisabled to return true. Remote config supplies a start count and a
 * spacing, picked by AbTestHelper.isBuyUser. If the count matches, the ad that DownloadAdLoadTask
 * preloaded is shown through AdManager; any other path ends in onContinue, or in onFailed when the
 * ad is not ready.
 */
package com.live.screen.locker.wallpaper.applock.tasks;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.config.AbTestHelper;
import com.live.screen.locker.wallpaper.applock.config.AdConfig;
import com.live.screen.locker.wallpaper.applock.config.IpLocationTracker;
import com.live.screen.locker.wallpaper.applock.config.RemoteConfigManager;
import com.live.screen.locker.wallpaper.applock.ads.AdCallback;
import com.live.screen.locker.wallpaper.applock.ads.AdManager;

/**
 * 素材管理展示广告
 * 检测条件，并显示广告。显示后的回调会被该类监听，应该放在合适的地方通知外部
 */

public class DownloadAdShowTask extends AdJob {
    private AdCallback callback;

    public DownloadAdShowTask(Context context, AdCallback callback) {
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

        // When the gate is false, the callback continues and no ad is shown, just as
        // DownloadAdLoadTask skips loading.
        if(!IpLocationTracker.isCloakokDisabled(context)){
            if (callback != null)
                callback.onContinue();
            return;
        }

        int downLoadAdTime = -1;
        int downLoadAdSpace = -1;

        // A parse failure leaves -1 in the unread value, which turns the ad off below.
        try {
            if (AbTestHelper.isBuyUser(context)) {
                downLoadAdTime = Integer.valueOf(RemoteConfigManager.getInstance(context).getRemoteConfig().getString("download_ad_time"));
                downLoadAdSpace = Integer.valueOf(RemoteConfigManager.getInstance(context).getRemoteConfig().getString("download_ad_space"));
            } else {
                downLoadAdTime = Integer.valueOf(RemoteConfigManager.getInstance(context).getRemoteConfig().getString("or_download_ad_time"));
                downLoadAdSpace = Integer.valueOf(RemoteConfigManager.getInstance(context).getRemoteConfig().getString("or_download_ad_space"));
            }
        }catch (Exception e){

        }


        if (downLoadAdTime != -1 && downLoadAdSpace != -1) {
            int count = AdConfig.getInstance().getDownloadTimes(context);
            // Example with time 1 and space 0: (count - 1) % 1 is always 0, so every download from
            // the first shows the ad. Example with time 2 and space 4: counts 2, 7 and 12 qualify.
            boolean downLoadAdSpaceCondition = (downLoadAdSpace + 1) > 0 && ((count - downLoadAdTime) % (downLoadAdSpace + 1)) == 0;
            boolean downLoadAdTimeCondition = AdConfig.getInstance().getDownloadTimes(context) >= downLoadAdTime;
            if (downLoadAdTimeCondition && downLoadAdSpaceCondition) {
                showDownloadAd();
                return;
            }
        }

        if (callback != null)
            callback.onContinue();
    }

    /**
     * If the preload has not finished or is over an hour old, the callback gets onFailed with code
     * -1 rather than onContinue.
     */
    private void showDownloadAd() {
        if (AdManager.getInstance().isAdLoaded("full_material_download")) {
            AdManager.getInstance().showAd("full_material_download", callback);
        } else {
            if (callback != null)
                callback.onFailed("full_material_download not loaded", -1);
        }
    }
}
