/*
 * Runs the shared splash checks on NativeSplashAd with a platform 1 source, clicking the view
 * inside the SDK's container, and checks its construction errors.
 */
package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;

public class NativeSplashAdTest extends SplashTestCase {
    @Test
    public void showsClicksAndSkips() throws Exception {
        // the splash view sits inside the SDK's NativeAdContainer
        assertSplashActs(() -> new NativeSplashAd(activity, container, skip, 0, true, "home", listener, slot(1, "7000000002")),
                v -> ((ViewGroup) v).getChildAt(0), true);
    }

    @Test
    public void mistakesReachTheListener() throws Exception {
        // A null container and an empty ad id each reach onError, the empty id with the SDK's
        // empty posId message.
        assertEquals("error 广告容器不能为null", errorOf(() -> new NativeSplashAd(activity, null, skip, 0, true, "home", listener, slot(1, "7000000002"))));
        assertEquals("error posId is empty", errorOf(() -> new NativeSplashAd(activity, container, skip, 0, true, "home", listener, slot(1, ""))));
    }
}
