package com.calvoria.ij.banner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.calvoria.ads.select.AdSelector;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADListener;
import com.calvoria.ij.api.ADNativeCustomListener;
import com.calvoria.ij.api.ADRewardListener;
import com.calvoria.ij.api.ADSplashListener;
import com.calvoria.ij.api.ADVideoListener;
import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.comm.GdtStandIn;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A running activity showing a container, the app id settings, and a listener of every kind that notes what it hears. */
@RunWith(RobolectricTestRunner.class)
public abstract class FormTestCase {
    Activity activity;
    FrameLayout container;
    /**
     * Ticks are counted apart from heard, so a countdown does not crowd the event list.
     */
    int ticks;
    final List<String> heard = new ArrayList<>();
    final Listener listener = new Listener();

    /**
     * One listener serves every form; onVideoComplete and onComplete both note "complete", so both
     * kinds of completion read the same.
     */
    class Listener implements ADListener, ADSplashListener, ADRewardListener, ADVideoListener, ADNativeCustomListener {
        public void onSuccess() { heard.add("success"); }
        public void onError(ADError error) { heard.add("error " + error.getErrorMsg()); }
        public void onClose() { heard.add("close"); }
        /**
         * The index is appended, e.g. "close1" when the second card closes.
         */
        public void onClose(int index, ViewGroup view) { heard.add("close" + index); }
        public void onClicked() { heard.add("click"); }
        public void onDismissed() { heard.add("dismiss"); }
        public void onTick(long tick) { ticks++; }
        public void onVideoStart() { heard.add("start"); }
        public void onVideoComplete() { heard.add("complete"); }
        public void onComplete() { heard.add("complete"); }
        public void onReward() { heard.add("reward"); }
    }

    interface Form {
        void make() throws Exception;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        // APPID1 is set so the TT forms pass their app id check; apply updates the in-memory
        // preferences at once.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("APPID1", "5000001").putBoolean("isRt", true).apply();
    }

    /** The stand-ins answer again after a test that made them find no fill. */
    @After
    public void tearDown() {
        GdtStandIn.setNoFill(false);
        TTAdSdk.setNoFill(false);
        KsAdSDK.setNoFill(false);
    }

    /** A config with one source of the ad type at the placement "home". */
    static AdSelector selector(int adType, int platform, String adId, int orientation) throws Exception {
        // The config is built as JSON text; adId is put between quotes as given, so an empty or
        // hyphenated id reaches the form unchanged.
        return new AdSelector(new JSONArray("[{\"AdType\": " + adType + ", \"Data\": {\"home\": [{\"Platform\": " + platform + ", \"AdId\": \""
                + adId + "\", \"AppId\": \"\", \"Weight\": 1, \"ShowClose\": 1, \"Orientation\": " + orientation + "}]}}]"));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the listener heard since the last call, once the main looper has run for ms. */
    String heard(long ms) {
        // idleFor moves the looper clock on by ms, so delayed posts such as retries and refreshes
        // run; 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        String all = String.join(",", heard);
        // Clearing makes each call report only what was heard since the previous call.
        heard.clear();
        return all;
    }

    /** What the listener heard from making a form that fails, with or without an exception. */
    String errorOf(Form form) {
        heard.clear();
        // Some forms report to the listener and then throw, others only report; either way the
        // exception is dropped and only what was heard counts.
        try {
            form.make();
        } catch (Exception ignored) {
        }
        return heard(0);
    }
}
