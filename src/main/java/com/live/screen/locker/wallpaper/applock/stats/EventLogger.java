/*
 * Sends named analytics events to Firebase Analytics, either with no parameters or with a single
 * string parameter wrapped in a Bundle. A null context makes either call do nothing.
 */
package com.live.screen.locker.wallpaper.applock.stats;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger {

    public static void logEvent(Context context, String action){
        if (context != null){
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(action,null);
        }
    }

    public static void logEventWithParam(Context context, String action, String paramKey, String paramValue){
        if (context != null){
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle b = new Bundle();
            b.putString(paramKey,paramValue);
            mFirebaseAnalytics.logEvent(action,b);

        }
    }
}
