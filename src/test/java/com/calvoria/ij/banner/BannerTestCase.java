package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.calvoria.ad.util.ResourceHelper;
import com.calvoria.ad.view.AdNativeBanner;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ads.ABanner;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.Function;

/** A banner form's slot and what a shown banner does. */
public abstract class BannerTestCase extends FormTestCase {
    /**
     * The slot comes from a banner config with one source at "home", so that source is the one
     * picked.
     */
    static AdSlotConfig slot(int platform, String adId) throws Exception {
        return selector(0, platform, adId, -1).getBannerPlatform(1, "home");
    }

    /**
     * Taken through destroy, so a form made with it meets an activity that is not running and
     * reports "Activity is not running".
     */
    static Activity stoppedActivity() {
        return Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy().get();
    }

    /**
     * The first load shows; then a click, setVisible, setShowClose, setRefresh, close, loadAd (its request reported once)
     * and removeBanner act on the banner; a banner loaded with its close button hidden closes once setShowClose shows it.
     */
    void assertBannerActs(ABanner banner, String ad, Function<View, View> clickView) throws Exception {
        idle();
        ViewGroup holder = banner.bannerContainer;
        assertEquals("success", String.join(",", heard));
        assertEquals(1, holder.getChildCount());
        AdNativeBanner shown = (AdNativeBanner) banner.bannerView;
        // the native forms show the ad's image beside its texts; the express ad is one rendered view
        View image = shown.findViewById(ResourceHelper.getInstance(activity).getId("n1_t2_img"));
        // INVISIBLE rather than GONE: the TT form's image is hidden but still keeps its place in
        // the layout.
        assertEquals(banner instanceof TtBannerAd ? View.INVISIBLE : View.VISIBLE, image.getVisibility());

        clickView.apply(shown).performClick();
        // The reporter logs a click as "click " plus the ad's description, so ad must match that
        // form, e.g. "platform=1 adType=10 adId=7000000001".
        assertTrue(ShadowLog.getLogsForTag("AdReporter").stream().anyMatch(log -> log.msg.equals("click " + ad)));

        banner.setVisible(false);
        assertEquals(View.GONE, holder.getVisibility());
        banner.setVisible(true);
        assertEquals(View.VISIBLE, holder.getVisibility());
        banner.setShowClose(false);
        assertEquals(View.GONE, shown.closeButton.getVisibility());
        banner.setShowClose(true);
        assertEquals(View.VISIBLE, shown.closeButton.getVisibility());

        // the refresh checks the app's process on a thread of its own, then reloads on the main looper
        banner.setRefresh(30);
        // The second load runs off the main thread, so the loop polls for up to 1000 × 10 ms = 10
        // s, idling the looper each pass, until a second success is heard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        for (int i = 0; i < 1000 && heard.size() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("success,success", String.join(",", heard));
        // Zero stops the refresh, so no extra success lands in the steps below.
        banner.setRefresh(0);

        ((AdNativeBanner) banner.bannerView).closeButton.performClick();
        assertEquals("success,success,close", String.join(",", heard));
        assertEquals(0, holder.getChildCount());

        // The log is cleared first, so the count below sees only the request of this load.
        ShadowLog.clear();
        banner.loadAd();
        idle();
        assertEquals(1, holder.getChildCount());
        assertEquals(1, ShadowLog.getLogsForTag("AdReporter").stream().filter(log -> log.msg.startsWith("request ")).count());
        banner.removeBanner();
        assertEquals(0, holder.getChildCount());

        // The close button is hidden before the load, so setShowClose(true) has to show it on an
        // already loaded banner.
        banner.setShowClose(false);
        banner.loadAd();
        idle();
        banner.setShowClose(true);
        ((AdNativeBanner) banner.bannerView).closeButton.performClick();
        assertEquals(0, holder.getChildCount());
        assertEquals("success,success,close,success,success,close", String.join(",", heard));
    }

    /** A timed refresh that finds no fill is tried again 30 s later: the listener hears no error, then the next success. */
    void assertRefreshRetries(ABanner banner) throws Exception {
        assertEquals("success", heard(0));
        banner.setRefresh(30);
        TTAdSdk.setNoFill(true);
        ShadowLog.clear();
        heard(30000);
        // each tick checks the app's process on a thread of its own; a check that fails waits another tick
        for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("AdReporter").stream().noneMatch(log -> log.msg.startsWith("error ")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        TTAdSdk.setNoFill(false);
        // No error reaches the listener while the refresh keeps retrying.
        assertEquals("", heard(0));
        heard(30000);
        for (int i = 0; i < 1000 && heard.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("success", heard(0));
    }
}
