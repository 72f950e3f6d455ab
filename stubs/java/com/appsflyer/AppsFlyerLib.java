// Stand-in for AppsFlyer AppsFlyerLib (AppsFlyer SDK is not served): attribution answers organic.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        return this;
    }

    /**
     * Answers organic at once, unlike the real SDK, which reports conversion data asynchronously.
     */
    public void startTracking(Application application) {
        if (listener != null) {
            Map<String, String> data = new HashMap<>();
            data.put("af_status", "Organic");
            listener.onInstallConversionDataLoaded(data);
        }
    }
}
