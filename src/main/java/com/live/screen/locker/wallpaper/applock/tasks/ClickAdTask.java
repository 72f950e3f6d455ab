/*
 * Decides, on each material click, whether to show the full_material_click interstitial. A start
 * count and a spacing come from remote config, with the key set chosen by AbTestHelper.isBuyUser.
 * These are compared with the click count stored by AdConfig. The job then either shows the ad
 * through AdManager or tells the callback to continue. With no context, a missing config value or
 * a value that will not parse, the callback simply gets onContinue.
 */
package com.live.screen.locker.wallpaper.applock.tasks;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.config.AbTestHelper;
import com.live.screen.locker.wallpaper.applock.config.AdConfig;
import com.live.screen.locker.wallpaper.applock.config.RemoteConfigManager;
import com.live.screen.locker.wallpaper.applock.ads.AdCallback;
import com.live.screen.locker.wallpaper.applock.ads.AdManager;

/**
 * 点击广告
 * 检测条件，并显示广告。显示后的回调会被该类监听，应该放在合适的地方通知外部
 */

public class ClickAdTask extends AdJob {
    private AdCallback callback;

    public ClickAdTask(Context context, AdCallback callback) {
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

        int clickAdTime = -1;
        int clickAdSpace = -1;
        // Integer.valueOf throws on a null or non-numeric string, and the catch swallows it. A
        // value that parsed before the failure is kept, but its partner stays -1, so the check
        // below still skips the ad.
        try {
            if (AbTestHelper.isBuyUser(context)) {
                clickAdTime = Integer.valueOf(RemoteConfigManager.getInstance(context).getRemoteConfig().getString("click_ad_time"));
                clickAdSpace = Integer.valueOf(RemoteConfigManager.getInstance(context).getRemoteConfig().getString("click_ad_space"));
            } else {
                clickAdTime = Integer.valueOf(RemoteConfigManager.getInstance(context).getRemoteConfig().getString("or_click_ad_time"));
                clickAdSpace = Integer.valueOf(RemoteConfigManager.getInstance(context).getRemoteConfig().getString("or_click_ad_space"));
            }
        } catch (Exception e) {

        }


        if (clickAdTime != -1 && clickAdSpace != -1) {
            int count = AdConfig.getInstance().getClickTimes(context);
            // The ad shows from the start count onward, then after each run of space skipped
            // clicks. Example with time 3 and space 2: counts 3, 6 and 9 qualify because count - 3
            // is divisible by 3. At count 0, -3 % 3 is 0, but the time condition rejects it. The
            // (space + 1) > 0 test keeps the modulus positive for space values below -1.
            boolean clickAdSpaceCondition = (clickAdSpace + 1) > 0 && ((count - clickAdTime) % (clickAdSpace + 1)) == 0;
            boolean clickAdTimeCondition = AdConfig.getInstance().getClickTimes(context) >= clickAdTime;
            if (clickAdTimeCondition && clickAdSpaceCondition) {
                showClickAd();
                return;
            }
        }

        if (callback != null)
            callback.onContinue();
    }

    /**
     * If the slot has no fresh ad, the callback gets onFailed with code -1 instead of onContinue,
     * so callers must handle both to go on.
     */
    private void showClickAd() {
        if (AdManager.getInstance().isAdLoaded("full_material_click")) {
            AdManager.getInstance().showAd("full_material_click", callback);
        } else {
            if (callback != null)
                callback.onFailed("full_material_click not loaded", -1);
        }
    }
}
