/*
 * Singleton registry that maps three string keys to InterstitialSlot objects, then loads, checks
 * and shows those ads by key. init must run before the other methods, because the map is empty
 * until then. Each task calls isAdLoaded before showAd, and passes its own AdCallback so that it
 * hears about opening, closing or failure.
 */
package com.live.screen.locker.wallpaper.applock.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.InterstitialAd;
import com.live.screen.locker.wallpaper.applock.ads.unit.InterstitialSlot;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告管理
 */
public class AdManager {
    private static AdManager instance;
    //存广告
    private Map<String, InterstitialSlot> adSlots = new HashMap<>();

    private AdManager() {
    }

    private Context appContext;

    public void init(Context context) {
        // Clearing first means a repeated init replaces every slot, and drops any callbacks
        // attached to the old ones.
        adSlots.clear();
        //缓存所有插屏广告
        adSlots.put("full_splash", new InterstitialSlot("YOUR_AD_UNIT_ID_FULL_SPLASH", new InterstitialAd(context), "full_splash", false));
        // Only this click slot is built with reloadOnClose true, so it fetches a new ad after each
        // close; the splash and download slots must be loaded again by hand.
        adSlots.put("full_material_click", new InterstitialSlot("YOUR_AD_UNIT_ID_FULL_MATERIAL_CLICK", new InterstitialAd(context), "full_material_click", true));
        adSlots.put("full_material_download", new InterstitialSlot("YOUR_AD_UNIT_ID_FULL_MATERIAL_DOWNLOAD", new InterstitialAd(context), "full_material_download", false));

        // Only the first init stores an application context; later calls keep it.
        if (appContext == null)
            appContext = context.getApplicationContext();
    }

    /**
     * Creates the instance lazily on the first call, with a second check inside the lock so two
     * threads racing here build only one.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public void loadAd(String key) {
        loadAdWithCallback(key, null);
    }

    /**
     * An unknown key does nothing. A null callback leaves any earlier secondary callback in place,
     * and that callback is the one told about load success or failure.
     */
    public void loadAdWithCallback(String key,AdCallback callback) {
        InterstitialSlot holder = adSlots.get(key);
        if (holder != null){
            if (callback!=null)
                holder.setSecondaryCallback(callback);

            holder.loadAd();
        }
    }

    /**
     * The key must be one registered in init, since the slot is used without a lookup check. The
     * callback becomes the slot's primary callback, which hears onOpened, onClosed and load
     * failures.
     */
    public void showAd(String key, AdCallback callback) {
        InterstitialSlot holder = adSlots.get(key);
        if (callback != null){
            holder.setCallback(callback);
        }

        if (holder.getInterstitialAd() != null)
            holder.getInterstitialAd().show();

    }

    /**
     * A null or empty key, or one not in the map, gives false; otherwise the slot's one-hour
     * freshness rule decides.
     */
    public boolean isAdLoaded(String key) {
        if (TextUtils.isEmpty(key))
            return false;
        InterstitialSlot holder = adSlots.get(key);
        if (holder == null)
            return false;
        return holder.isLoaded();
    }
}
