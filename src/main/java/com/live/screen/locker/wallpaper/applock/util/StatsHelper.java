/*
 * Sends analytics events through MobclickAgent and EventLogger, and keeps per-user timestamps in
 * seconds in the "UserInfo" preferences file via PrefUtils. Daily limits compare the stored time
 * with now against 86400 seconds, so a day is a rolling 24-hour window from the last report, not a
 * calendar day. A stored 0 means the timestamp was never written, which is how first reports get
 * the NewUser label. isNewUserToday writes FirstLoginTime on its first call, so every helper that
 * uses it may set that time as a side effect.
 */
package com.live.screen.locker.wallpaper.applock.util;

import android.content.Context;
import android.text.TextUtils;

import com.live.screen.locker.wallpaper.applock.stats.EventLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StatsHelper {

    //是否是今天第一次登陆
    public static boolean firstLoginToday = false;

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, String type) {
        onEventWithType(context, eventId, type, false);
    }

    /**
     * A null or empty type sends a bare event. Otherwise the labelled event is always sent, and
     * when isAddNewUserParam is set an extra event goes out first. For eventId "Share" and type
     * "fb" with the flag set, "Share_2" is sent with {User: NewUser or OldUser, Type: fb}, then
     * "Share" with label "fb".
     */
    public static void onEventWithType(Context context, String eventId, String type, boolean isAddNewUserParam) {
        if (context != null) {
            if (TextUtils.isEmpty(type)) {
                MobclickAgent.onEvent(context, eventId);
            } else {
                // 对于需要加入用户信息的事件，再额外传递一次数据，更新event的统计分性。
                if (isAddNewUserParam) {
                    Map<String, String> params = new HashMap<String, String>();
                    if (isNewUserToday(context)) {
                        params.put("User", "NewUser");
                    } else {
                        params.put("User", "OldUser");
                    }
                    params.put("Type", type);
                    onEventWithParams(context, eventId + "_2", params);

                }

                MobclickAgent.onEvent(context, eventId, type);
            }
        }
    }

    public static void onEventWithParams(Context context, String eventId, Map<String, String> map) {
        if (context != null) {
            MobclickAgent.onEvent(context, eventId, map);
        }
    }

    // 每天上报一次事件
    public static void onEventOncePerDay(Context context, String eventId) {
        onEventOncePerDay(context, eventId, null);
    }

    // 每天上报一次事件（针对老用户和新用户）
    public static void onEventOncePerDay(Context context, String eventId, String oldName) {
        if (context == null || TextUtils.isEmpty(eventId)) {
            return;
        }

        // One key per event id, so each event keeps its own daily limit.
        String keyname = "AU_" + eventId;
        long lastTime = PrefUtils.getLong(context, "UserInfo", keyname);
        long curTime = System.currentTimeMillis() / 1000L;

        // Example: lastTime 1000 and curTime 87399 differ by 86399, so nothing is sent; at 87400
        // the event goes out. On the first call lastTime is 0, so the gap is large enough.
        if (curTime - lastTime >= 86400L) {
            PrefUtils.putLong(context, "UserInfo", keyname, System
                    .currentTimeMillis() / 1000);
            if (TextUtils.isEmpty(oldName)) {
                if (lastTime == 0) {
                    MobclickAgent.onEvent(context, eventId, "NewUser");
                } else {
                    MobclickAgent.onEvent(context, eventId, "OldUser");
                }
            } else {
                // With oldName, the event id sent is oldName and eventId becomes its label.
                MobclickAgent.onEvent(context, oldName, eventId);
            }
        }
    }

    // 上报活跃用户统计
    public static void reportAliveUser(Context context) {
        // "AliveUserCnt" is logged on every call, but "UserAliveCnt" at most once per 24-hour
        // window, tracked by the separate LastLoginTime key.
        if (context != null) {
            EventLogger.logEvent(context, "AliveUserCnt");
            long lastTime = PrefUtils.getLong(context, "UserInfo", "LastLoginTime");
            long curTime = System.currentTimeMillis() / 1000L;
            if (curTime - lastTime >= 86400L) {
                PrefUtils.putLong(context, "UserInfo", "LastLoginTime", System
                        .currentTimeMillis() / 1000);
                if (lastTime == 0) {
                    StatsHelper.onEvent(context, "UserAliveCnt", "NewUser");
                } else {
                    StatsHelper.onEvent(context, "UserAliveCnt", "OldUser");
                }
            }
        }
    }

    // 资源点击（区分新老用户）
    public static void onResourceClicked(Context context) {
        if (context != null) {
            if (isNewUserToday(context)) {
                EventLogger.logEvent(context, "ResClicked_NewUser");
            } else {
                EventLogger.logEvent(context, "ResClicked_OldUser");
            }
        }
    }

    /**
     * Returns true only on the first call with a context, because it stores 1 right after reading
     * the default 0; later calls, or a null context, return false.
     */
    public static boolean isFirstCameraPermissionRequest(Context context) {
        if (context != null && PrefUtils.getInt(context, "UserInfo",
                "FirstRequestCameraPermission") == 0) {
            PrefUtils.putInt(context, "UserInfo", "FirstRequestCameraPermission", 1);
            return true;
        }
        return false;
    }

    public static boolean isFirstStoragePermissionRequest(Context context) {
        if (context != null && PrefUtils.getInt(context, "UserInfo",
                "FirstRequestStoragePermission") == 0) {
            PrefUtils.putInt(context, "UserInfo", "FirstRequestStoragePermission", 1);
            return true;
        }
        return false;
    }

    /**
     * The first call stores now as FirstLoginTime and sets firstLoginToday, which nothing here
     * sets back to false. The result is true while fewer than 86400 seconds have passed since that
     * time: stored at 5000, a check at 91399 is true and one at 91400 is false.
     */
    public static boolean isNewUserToday(Context context) {
        boolean isNewUserToday = false;
        if (context != null) {
            long lastTime = PrefUtils.getLong(context, "UserInfo", "FirstLoginTime");
            long curTime = System.currentTimeMillis() / 1000L;
            if (lastTime == 0) {
                firstLoginToday = true;
                lastTime = curTime;
                PrefUtils.putLong(context, "UserInfo", "FirstLoginTime", lastTime);
            }

            if (curTime - lastTime < 86400L) {
                isNewUserToday = true;
            }
        }
        return isNewUserToday;
    }

}
