package com.bravario.aircarowner.util;

import android.util.Log;

/**
 * Log output through android.util.Log, filtered by level: a message prints when its level
 * (Log.DEBUG, Log.ERROR) is at or above the level set, so 4 keeps errors only and 0 prints all.
 */
public class LogUtil {

    // Until setLogLevel is called everything prints.
    private static int sLogLevel = 0;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void d(String tag, String msg) {
        if (Log.DEBUG >= sLogLevel) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Log.ERROR >= sLogLevel) {
            Log.e(tag, msg);
        }
    }
}
