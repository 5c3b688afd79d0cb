package com.calvoria.ad.util;

import android.content.Context;
import android.util.Log;

/**
 * Ad events, one log line each: the network (platform), the report's ad type code and the ad id.
 * The forms call it only when ADShow.isRt is set.
 */
public final class AdReporter {
    private static final String TAG = "AdReporter";

    public static void reportRequest(Context context, int platform, int adType, String adId) {
        report("request", platform, adType, adId, null);
    }

    public static void reportLoaded(Context context, int platform, int adType, String adId) {
        report("loaded", platform, adType, adId, null);
    }

    /**
     * This is the only event that carries a message; the others pass null so it is left off.
     */
    public static void reportError(Context context, int platform, int adType, String adId, String message) {
        report("error", platform, adType, adId, message);
    }

    public static void reportShow(Context context, int platform, int adType, String adId) {
        report("show", platform, adType, adId, null);
    }

    public static void reportClick(Context context, int platform, int adType, String adId) {
        report("click", platform, adType, adId, null);
    }

    private static void report(String event, int platform, int adType, String adId, String message) {
        // One line per event, e.g. "click platform=5 adType=10 adId=abc". A null message adds
        // nothing, but an empty string still adds " message=".
        Log.i(TAG, event + " platform=" + platform + " adType=" + adType + " adId=" + adId
                + (message == null ? "" : " message=" + message));
    }
}
