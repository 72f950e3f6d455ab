package com.live.screen.locker.wallpaper.applock.util;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.home.network.RetrofitClient;

/**
 * Whether the device has an active, available network: the check RetrofitClient makes.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return RetrofitClient.isNetworkAvailable(context);
    }
}
