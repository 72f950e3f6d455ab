/*
 * Base for ad slots that keeps two callbacks: a primary one set when an ad is shown and a
 * secondary one set when it is loaded. Subclasses fire these callbacks and clear them.
 */
package com.live.screen.locker.wallpaper.applock.ads.unit;

import com.live.screen.locker.wallpaper.applock.ads.AdCallback;

/**
 * 广告持有
 */

public abstract class AdHolder {
    protected AdCallback secondaryCallback;
    //广告相关回调
    protected AdCallback callback;


    public  void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void setSecondaryCallback(AdCallback secondaryCallback) {
        this.secondaryCallback = secondaryCallback;
    }
}
