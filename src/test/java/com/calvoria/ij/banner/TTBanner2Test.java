/*
 * Checks the express banner on a platform-2 slot. Placed by position or in a container, it shows,
 * is clicked, refreshes and closes, and a failed refresh is tried again. A null container, a
 * stopped activity, a blank ad id and an empty app id each reach the listener as a distinct error.
 */
package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.calvoria.ij.api.BannerPosition;

import org.junit.Test;

public class TTBanner2Test extends BannerTestCase {
    @Test
    public void showsClicksRefreshesAndCloses() throws Exception {
        // This constructor places the banner at the bottom by position instead of taking a
        // container.
        TTBanner2 banner = new TTBanner2(activity, BannerPosition.BOTTOM, 0, true, "home", listener, slot(2, "945000002"));
        // The expected report line names ad type 10, and the click goes on the shown view itself.
        assertBannerActs(banner, "platform=2 adType=10 adId=945000002", v -> v);
    }

    @Test
    public void aFailedRefreshIsRetried() throws Exception {
        assertRefreshRetries(new TTBanner2(activity, container, true, "home", listener, slot(2, "945000002")));
    }

    @Test
    public void mistakesReachTheListener() throws Exception {
        // The cast selects the container constructor for the null argument.
        assertEquals("error 广告位置容器不能为null", errorOf(() -> new TTBanner2(activity, (ViewGroup) null, true, "home", listener, slot(2, "945000002"))));
        assertEquals("error Activity is not running", errorOf(() -> new TTBanner2(stoppedActivity(), container, true, "home", listener, slot(2, "945000002"))));
        assertEquals("error code id is blank", errorOf(() -> new TTBanner2(activity, container, true, "home", listener, slot(2, ""))));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("APPID1", "").apply();
        // The app id is emptied last, so every check above runs with an app id still set.
        assertEquals("error 网盟AppId空", errorOf(() -> new TTBanner2(activity, container, true, "home", listener, slot(2, "945000002"))));
    }
}
