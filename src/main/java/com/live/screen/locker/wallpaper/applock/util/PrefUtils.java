/*
 * Static helpers that read and write single values in private SharedPreferences files, each call
 * naming the file by prefName. Every method first checks that the context is non-null and that
 * prefName and key are non-empty. When that check fails, a write does nothing and a read returns
 * its default. Reads fall back to "", 0, 0L or false when the key is missing, and callers cannot
 * tell that apart from a stored value of the same.
 */
package com.live.screen.locker.wallpaper.applock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefUtils {

    public static void putString(Context context, String prefName, String key, String value) {
        if (!isValidKey(context, prefName, key)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes to storage synchronously on the calling thread and returns whether it
        // succeeded; that result is dropped here, as in every put method, so the caller never
        // learns of a failed write.
        editor.commit();
    }

    public static void putInt(Context context, String prefName, String key, int value) {
        if (!isValidKey(context, prefName, key)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String prefName, String key, boolean value) {
        if (!isValidKey(context, prefName, key)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putFloat(Context context, String prefName, String key, float value) {
        if (!isValidKey(context, prefName, key)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void putLong(Context context, String prefName, String key, long value) {
        if (!isValidKey(context, prefName, key)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static String getString(Context context, String prefName, String key) {
        if (!isValidKey(context, prefName, key)) {
            // An invalid file name or key yields the same "" as a missing key.
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static int getInt(Context context, String prefName, String key) {
        if (!isValidKey(context, prefName, key)) {
            return 0;
        }
        // Passes 0 as the default; the four-argument overload repeats the validity check, so this
        // early return only saves one call.
        return getInt(context, prefName, key, 0);
    }

    /**
     * The caller's defvalue comes back both for invalid input and for a key that was never
     * written.
     */
    public static int getInt(Context context, String prefName, String key, int defvalue) {
        if (!isValidKey(context, prefName, key)) {
            return defvalue;
        }
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.getInt(key, defvalue);
    }

    public static boolean getBoolean(Context context, String prefName, String key) {
        if (!isValidKey(context, prefName, key)) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String prefName, String key, boolean defvalue) {
        if (!isValidKey(context, prefName, key)) {
            return defvalue;
        }
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defvalue);
    }

    /**
     * The only float reader, so callers must always supply the default.
     */
    public static float getFloat(Context context, String prefName, String key, float defVal) {
        if (!isValidKey(context, prefName, key)) {
            return defVal;
        }
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defVal);
    }

    public static long getLong(Context context, String prefName, String key) {
        if (!isValidKey(context, prefName, key)) {
            return 0;
        }
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // A missing key reads as 0; StatsHelper relies on this to mean the timestamp was never
        // recorded.
        return preferences.getLong(key, 0);
    }

    private static boolean isValidKey(Context context, String prefName, String key) {
        // TextUtils.isEmpty is true for both null and "", so either is rejected, while a key made
        // only of spaces still passes.
        return context != null && !TextUtils.isEmpty(prefName) && !TextUtils.isEmpty(key);
    }

}
