package com.live.screen.locker.wallpaper.applock.util;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.application.WallPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of the locker clock: the day of the week, the time and the date, at the moment of the call.
 */
public class DateTimeHelper {

    public static String getDayText() {
        return format("EEEE");
    }

    /**
     * "hh:mm" while key_hours_12_system is on, else "HH:mm".
     */
    public static String getTimeText(Context context) {
        return format(WallPreferences.isHours12System(context) ? "hh:mm" : "HH:mm");
    }

    public static String getDateText() {
        return format("MMMM d");
    }

    private static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
