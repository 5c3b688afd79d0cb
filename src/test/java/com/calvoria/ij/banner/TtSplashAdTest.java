/*
 * Checks the splash form on a platform-4 slot, which ends on a click of the skip view. A null
 * container or blank ad id reaches the listener, and no app-id case is tested for this form.
 */
package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TtSplashAdTest extends SplashTestCase {
    @Test
    public void showsClicksAndSkips() throws Exception {
        // this form leaves the skip view as the app set it
        skip.setVisibility(android.view.View.VISIBLE);
        // With true the helper requires the skip view to be visible and ends the splash by
        // clicking it.
        assertSplashActs(() -> new TtSplashAd(activity, container, skip, 0, true, "home", listener, slot(4, "fad-splash-1")), v -> v, true);
    }

    @Test
    public void mistakesReachTheListener() throws Exception {
        assertEquals("error 广告容器不能为null", errorOf(() -> new TtSplashAd(activity, null, skip, 0, true, "home", listener, slot(4, "fad-splash-1"))));
        assertEquals("error 广告条ID空", errorOf(() -> new TtSplashAd(activity, container, skip, 0, true, "home", listener, slot(4, ""))));
    }
}
