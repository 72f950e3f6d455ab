/*
 * Empty hook methods that the ad slots and ad tasks call; a subclass overrides only the events it
 * needs.
 */
package com.live.screen.locker.wallpaper.applock.ads;

/**
 * 广告回调
 */

public class AdCallback {
    public void onLoaded(String key) {
    }

    public void onFailed(String key, int errorCode) {
    }

    public void onOpened() {
    }

    public void onClosed() {
    }

    //广告出现问题时继续后续流程
    public void onContinue() {
    }

}
