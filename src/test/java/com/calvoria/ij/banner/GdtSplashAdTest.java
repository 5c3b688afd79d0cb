/*
 * Runs the shared splash checks on GdtSplashAd with a platform 1 source and checks its
 * construction errors.
 */
package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GdtSplashAdTest extends SplashTestCase {
    @Test
    public void showsClicksAndCountsDown() throws Exception {
        assertSplashActs(() -> new GdtSplashAd(activity, container, skip, 0, true, "home", listener, slot(1, "7000000001")), v -> v, false);
        // The listener's onTick ran five times while the splash counted down.
        assertEquals(5, ticks);
    }

    @Test
    public void mistakesReachTheListener() throws Exception {
        // A null container and an empty ad id each reach onError.
        assertEquals("error 广告容器不能为null", errorOf(() -> new GdtSplashAd(activity, null, skip, 0, true, "home", listener, slot(1, "7000000001"))));
        assertEquals("error 开屏ID空", errorOf(() -> new GdtSplashAd(activity, container, skip, 0, true, "home", listener, slot(1, ""))));
    }
}
