/*
 * Checks the TT splash loader on a platform-2 slot. It shows, takes a click and counts down to its
 * end, and a null container, a blank ad id or an empty app id each reach the listener as an error.
 */
package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.Test;

public class TTSplashLoaderTest extends SplashTestCase {
    @Test
    public void showsClicksAndCountsDown() throws Exception {
        // With false the skip view is never clicked, and the splash must end within seven idle
        // seconds of the main looper.
        assertSplashActs(() -> new TTSplashLoader(activity, container, skip, 0, true, "home", listener, slot(2, "887000001")), v -> v, false);
    }

    @Test
    public void mistakesReachTheListener() throws Exception {
        assertEquals("error 广告容器不能为null", errorOf(() -> new TTSplashLoader(activity, null, skip, 0, true, "home", listener, slot(2, "887000001"))));
        assertEquals("error code id is blank", errorOf(() -> new TTSplashLoader(activity, container, skip, 0, true, "home", listener, slot(2, ""))));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("APPID1", "").apply();
        assertEquals("error 网盟AppId空", errorOf(() -> new TTSplashLoader(activity, container, skip, 0, true, "home", listener, slot(2, "887000001"))));
    }
}
