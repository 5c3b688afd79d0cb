/*
 * Runs the shared banner checks on NativeAdBanner with a platform 1 source, made from the
 * container's view id, and checks its construction errors.
 */
package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;

public class NativeAdBannerTest extends BannerTestCase {
    @Test
    public void showsClicksRefreshesAndCloses() throws Exception {
        NativeAdBanner banner = new NativeAdBanner(activity, container.getId(), true, "home", listener, slot(1, "7000000001"));
        assertBannerActs(banner, "platform=1 adType=10 adId=7000000001", v -> v);
    }

    @Test
    public void mistakesReachTheListener() throws Exception {
        // The cast picks the constructor that takes a container; a null container, a destroyed
        // activity and an empty ad id each reach onError.
        assertEquals("error 广告位置容器不能为null", errorOf(() -> new NativeAdBanner(activity, (ViewGroup) null, true, "home", listener, slot(1, "7000000001"))));
        assertEquals("error Activity is not running", errorOf(() -> new NativeAdBanner(stoppedActivity(), container, true, "home", listener, slot(1, "7000000001"))));
        assertEquals("error 没有取到原生自渲染", errorOf(() -> new NativeAdBanner(activity, container, true, "home", listener, slot(1, ""))));
    }
}
