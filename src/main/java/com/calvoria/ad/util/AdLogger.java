package com.calvoria.ad.util;

import android.util.Log;

/**
 * The library's log: each call writes one line to android.util.Log under the given tag.
 */
public final class AdLogger {

    /**
     * The throwable goes to Log.e, which appends its stack trace after the message.
     */
    public static void logError(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}
