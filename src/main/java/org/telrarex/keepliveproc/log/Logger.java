/*
 * Static pass-throughs to android.util.Log at debug, info and warn levels, so the keep-alive
 * classes log through one helper.
 */
package org.telrarex.keepliveproc.log;

import android.util.Log;

/**
 * Log helper of the keep-alive part.
 */
public class Logger {

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
