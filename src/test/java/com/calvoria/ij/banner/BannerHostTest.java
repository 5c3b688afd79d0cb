package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BannerHostTest extends BannerTestCase {
    @Test
    public void showsClicksRefreshesAndCloses() throws Exception {
        BannerHost banner = new BannerHost(activity, container, true, "home", listener, slot(5, "4000001"));
        assertBannerActs(banner, "platform=5 adType=10 adId=4000001", v -> v);
    }

    @Test
    public void mistakesReachTheListener() throws Exception {
        assertEquals("error 广告位置容器不能为null", errorOf(() -> new BannerHost(activity, 12345, true, "home", listener, slot(5, "4000001"))));
        assertEquals("error Activity is not running", errorOf(() -> new BannerHost(stoppedActivity(), container, true, "home", listener, slot(5, "4000001"))));
        assertEquals("error 没有取到原生自渲染", errorOf(() -> new BannerHost(activity, container, true, "home", listener, slot(5, "0"))));
    }
}
