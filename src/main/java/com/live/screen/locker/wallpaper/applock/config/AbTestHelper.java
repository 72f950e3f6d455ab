/*
 * Stores whether install attribution marked this install as non-organic, and reads that flag back.
 * createAttributionListener returns an AppsFlyer listener whose install-conversion callback writes
 * the flag into the "AbTest" preferences. isBuyUser reads the flag and returns false until a
 * conversion result has been stored.
 */
package com.live.screen.locker.wallpaper.applock.config;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.live.screen.locker.wallpaper.applock.util.PrefUtils;

import java.util.Map;

/**
 * 买量用户判断：AppsFlyer 归因为非自然安装的用户
 */
public class AbTestHelper {
    private static final String PREF_NAME = "AbTest";
    private static final String KEY_BUY_USER = "buy_user";

    public static boolean isBuyUser(Context context) {
        return PrefUtils.getBoolean(context, PREF_NAME, KEY_BUY_USER, false);
    }

    public static AppsFlyerConversionListener createAttributionListener(final Context context) {
        // The listener keeps the application context rather than the caller's context, because the
        // attribution callbacks arrive later.
        final Context appContext = context.getApplicationContext();
        return new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                if (conversionData != null) {
                    // Any status other than exactly "Non-organic" stores false, and that includes
                    // a missing af_status key. A null map leaves the earlier value untouched.
                    PrefUtils.putBoolean(appContext, PREF_NAME, KEY_BUY_USER, "Non-organic".equals(conversionData.get("af_status")));
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };
    }
}
