package com.live.screen.locker.wallpaper.applock.config;

import android.content.Context;

/**
 * IP 地区信息。应用没有给出查询服务，所以没有可刷新的信息，屏蔽（cloak）不会开启
 */
public class IpLocationTracker {

    public static void refreshIpInfo(Context context) {
    }

    /**
     * True while no IP information asks for ads to be hidden.
     */
    public static boolean isCloakokDisabled(Context context) {
        return true;
    }
}
