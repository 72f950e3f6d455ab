/*
 * Preloads the full_material_download interstitial, so DownloadAdShowTask can show it later. It
 * reads the same remote config keys as that task, so it fetches the ad only when the show task
 * could use it. It has no callback, and with a null context it does nothing.
 */
package com.live.screen.locker.wallpaper.applock.tasks;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.config.AbTestHelper;
import com.live.screen.locker.wallpaper.applock.ads.AdManager;
import com.live.screen.locker.wallpaper.applock.config.IpLocationTracker;
import com.live.screen.locker.wallpaper.applock.config.RemoteConfigManager;

/**
 * 下载广告
 * 用于加载广告
 */

public class DownloadAdLoadTask extends AdTask {

    public DownloadAdLoadTask(Context context) {
        super(context);
    }

    @Override
    public void execute() {
        if (context == null)
            return;

        // Returns without loading unless IpLocationTracker.isCloakokDisabled returns true;
        // DownloadAdShowTask uses the same gate.
        if(!IpLocationTracker.isCloakokDisabled(context)) return;


        int downLoadAdTime = -1;
        int downLoadAdSpace = -1;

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

        //预加载广告
        if (downLoadAdTime != -1 && downLoadAdSpace != -1 ){
            // Because isAdLoaded applies the one-hour rule, a stale ad counts as not loaded and
            // gets requested again here.
            if (!AdManager.getInstance().isAdLoaded("full_material_download"))
                AdManager.getInstance().loadAd("full_material_download");
        }

    }

}
