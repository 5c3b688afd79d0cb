package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvoria.ad.util.ResourceHelper;
import com.calvoria.ad.view.AdNativeBanner;
import com.calvoria.ads.select.AdSelector;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADListener;
import com.calvoria.ij.api.ads.ABanner;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** A running activity with a container, the app id settings, and a listener that notes what it hears. */
@RunWith(RobolectricTestRunner.class)
public abstract class BannerTestCase {
    Activity activity;
    FrameLayout container;
    final List<String> heard = new ArrayList<>();
    final ADListener listener = new ADListener() {
        public void onSuccess() { heard.add("success"); }
        public void onError(ADError error) { heard.add("error " + error.getErrorMsg()); }
        public void onClose() { heard.add("close"); }
    };

    interface Form {
        void make() throws Exception;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container, new ViewGroup.LayoutParams(-1, 150));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("APPID1", "5000001").putBoolean("isRt", true).apply();
    }

    static AdSlotConfig slot(int platform, String adId) throws Exception {
        return new AdSelector(new JSONArray("[{\"AdType\": 0, \"Data\": {\"home\": [{\"Platform\": " + platform + ", \"AdId\": \""
                + adId + "\", \"AppId\": \"\", \"Weight\": 1, \"ShowClose\": 1, \"Orientation\": -1}]}}]")).getBannerPlatform(1, "home");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity stoppedActivity() {
        return Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy().get();
    }

    /** What the listener heard from making a form that fails, with or without an exception. */
    String errorOf(Form form) {
        heard.clear();
        try {
            form.make();
        } catch (Exception ignored) {
        }
        idle();
        return String.join(",", heard);
    }

    /** The first load shows; then a click, setVisible, setShowClose, setRefresh, close, loadAd and removeBanner act on the banner. */
    void assertBannerActs(ABanner banner, String ad, Function<View, View> clickView) throws Exception {
        idle();
        ViewGroup holder = banner.bannerContainer;
        assertEquals("success", String.join(",", heard));
        assertEquals(1, holder.getChildCount());
        AdNativeBanner shown = (AdNativeBanner) banner.bannerView;
        // the native forms show the ad's image beside its texts; the express ad is one rendered view
        View image = shown.findViewById(ResourceHelper.getInstance(activity).getId("n1_t2_img"));
        assertEquals(banner instanceof TtBannerAd ? View.INVISIBLE : View.VISIBLE, image.getVisibility());

        clickView.apply(shown).performClick();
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        for (int i = 0; i < 1000 && heard.size() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("success,success", String.join(",", heard));
        banner.setRefresh(0);

        ((AdNativeBanner) banner.bannerView).closeButton.performClick();
        assertEquals("success,success,close", String.join(",", heard));
        assertEquals(0, holder.getChildCount());

        banner.loadAd();
        idle();
        assertEquals(1, holder.getChildCount());
        banner.removeBanner();
        assertEquals(0, holder.getChildCount());
    }
}
