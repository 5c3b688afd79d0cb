package com.calvoria.ij.api;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings and registry. The settings live in the app's default SharedPreferences:
 * "isRt" (whether ad events are reported) and "APPID" + platform (a network's app id, used when
 * a slot has none).
 */
public class ADShow {
    private static final ADShow instance = new ADShow();
    /**
     * HashMap is not thread-safe, so every access goes through the synchronized methods below.
     */
    private final Map<String, Object> registry = new HashMap<>();

    private ADShow() {
    }

    public static ADShow getInstance() {
        return instance;
    }

    public static boolean isRt(Context context) {
        // Reads false when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isRt", false);
    }

    /**
     * adType and target name the placement asking; the id depends only on the platform.
     */
    public String getAppId(Context context, int adType, String target, int platform) {
        // Keyed only by platform, e.g. "APPID2" for platform 2. An unset id reads as an empty
        // string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("APPID" + platform, "");
    }

    /**
     * Stores an object under a key, e.g. a loaded ad handed on to the activity that shows it.
     */
    public synchronized void putObject(String key, Object value) {
        // A second put under the same key replaces the first, and entries stay until removeObject.
        registry.put(key, value);
    }

    /**
     * Returns the object stored under the key, or null.
     */
    public synchronized Object getObject(String key) {
        return registry.get(key);
    }

    public synchronized void removeObject(String key) {
        registry.remove(key);
    }
}
