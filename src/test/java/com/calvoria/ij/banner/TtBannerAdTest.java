/*
 * Checks the banner form on a platform-2 slot placed in a container. It shows, is clicked,
 * refreshes, closes and retries a failed refresh. A null container, a stopped activity, a blank ad
 * id and an empty app id each reach the listener as an error.
 */
package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.ViewGroup;

import org.junit.Test;

public class TtBannerAdTest extends BannerTestCase {
    @Test
    public void showsClicksRefreshesAndCloses() throws Exception {
        TtBannerAd banner = new TtBannerAd(activity, container, true, "home", listener, slot(2, "945000001"));
        // The click must land on the first child of the shown view group rather than on the group,
        // and the report line names ad type 3.
        assertBannerActs(banner, "platform=2 adType=3 adId=945000001", v -> ((ViewGroup) v).getChildAt(0));
    }

    @Test
    public void aFailedRefreshIsRetried() throws Exception {
        assertRefreshRetries(new TtBannerAd(activity, container, true, "home", listener, slot(2, "945000001")));
    }

    @Test
    public void mistakesReachTheListener() throws Exception {
        // The cast makes the null resolve to the container constructor.
        assertEquals("error 广告位置容器不能为null", errorOf(() -> new TtBannerAd(activity, (ViewGroup) null, true, "home", listener, slot(2, "945000001"))));
        assertEquals("error Activity is not running", errorOf(() -> new TtBannerAd(stoppedActivity(), container, true, "home", listener, slot(2, "945000001"))));
        assertEquals("error code id is blank", errorOf(() -> new TtBannerAd(activity, container, true, "home", listener, slot(2, ""))));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("APPID1", "").apply();
        // Clearing the app id comes last, so the earlier checks see it set.
        assertEquals("error 网盟AppId空", errorOf(() -> new TtBannerAd(activity, container, true, "home", listener, slot(2, "945000001"))));
    }
}
