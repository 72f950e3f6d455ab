/*
 * Wraps one InterstitialAd from Google Mobile Ads. The constructor sets the ad's unit id and a
 * listener that forwards the SDK's events to the inherited callbacks. A load success reaches only
 * the secondary callback, and opening reaches both. Closing and load failure reach both and then
 * clear them, so each callback hears one final outcome. isLoaded also treats an ad loaded more
 * than one hour ago as not loaded.
 */
package com.live.screen.locker.wallpaper.applock.ads.unit;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * 插屏广告
 */

public class InterstitialSlot extends AdHolder {

    private String unitId;
    private InterstitialAd interstitialAd;
    private String adName;
    //关闭后是否重新加载广告
    private boolean reloadOnClose = false;
    //广告加载的时间
    //广告一小时过期
    private long lastLoadTime = -1L;

    public InterstitialSlot(String unitId, InterstitialAd interstitialAd, String adName, boolean reloadOnClose) {
        this.unitId = unitId;
        this.interstitialAd = interstitialAd;
        this.adName = adName;
        interstitialAd.setAdUnitId(unitId);
        // The listener field is already set here, because Java runs field initializers before the
        // constructor body, whatever their order in the source.
        interstitialAd.setAdListener(listener);
        this.reloadOnClose = reloadOnClose;
    }

    private AdListener listener = new AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();

            if (callback != null){
                callback.onOpened();
            }

            if (secondaryCallback != null){
                secondaryCallback.onOpened();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            if (callback != null){
                callback.onClosed();
                // The callback is cleared so that a later show, or the reload below, cannot reach
                // a caller that has already finished.
                callback = null;
            }

            if (secondaryCallback != null){
                secondaryCallback.onClosed();
                secondaryCallback = null;
            }
            // The reload starts after both callbacks are cleared, so nobody is told when it
            // finishes. The next isAdLoaded check still sees the fresh ad.
            if (reloadOnClose) {
                loadAd();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            if (callback != null){
                callback.onFailed("load failed:" + adName, errorCode);
                callback = null;
            }

            if (secondaryCallback != null){
                secondaryCallback.onFailed("load failed:" + adName, errorCode);
                secondaryCallback = null;
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            if (secondaryCallback != null){
                secondaryCallback.onLoaded(adName);
            }
            // This time starts the one-hour window that isLoaded checks.
            lastLoadTime = System.currentTimeMillis();
        }
    };


    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public boolean isLoaded() {
        if (interstitialAd!=null){
            long curTime = System.currentTimeMillis();
            // With no recorded load, the window starts at the first check. 60 * 60 * 1000 =
            // 3,600,000 ms, so an ad loaded at time t counts until t + 3,600,000 ms and is stale
            // one millisecond later.
            if (lastLoadTime == -1){
                lastLoadTime = curTime;
            }
            boolean valid = curTime - lastLoadTime <= 60 * 60 * 1000;

            return interstitialAd.isLoaded() && valid;
        }
        return false;
    }

    public void loadAd() {
        if (interstitialAd != null) {
            // Each call builds a new default AdRequest.
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
