/*
 * Checks the splash loader on a platform-2 slot. One run shows the splash, clicks it and lets its
 * countdown end. The other gives a null container, a blank ad id or an empty app id, and each must
 * reach the listener as its own error.
 */
package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.Test;

public class SplashAdLoaderTest extends SplashTestCase {
    @Test
    public void showsClicksAndTimesOver() throws Exception {
        // The click goes on the shown view itself, and false ends the run on seven idle seconds of
        // the main looper rather than on the skip view.
        assertSplashActs(() -> new SplashAdLoader(activity, container, skip, 0, true, "home", listener, slot(2, "887000002")), v -> v, false);
    }

    @Test
    public void mistakesReachTheListener() throws Exception {
        assertEquals("error 广告容器不能为null", errorOf(() -> new SplashAdLoader(activity, null, skip, 0, true, "home", listener, slot(2, "887000002"))));
        assertEquals("error code id is blank", errorOf(() -> new SplashAdLoader(activity, container, skip, 0, true, "home", listener, slot(2, ""))));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("APPID1", "").apply();
        // The app id is emptied last, so the two checks above run with an app id still set.
        assertEquals("error 网盟AppId空", errorOf(() -> new SplashAdLoader(activity, container, skip, 0, true, "home", listener, slot(2, "887000002"))));
    }
}
