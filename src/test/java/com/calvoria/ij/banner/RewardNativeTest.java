package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.calvoria.ad.R;
import com.calvoria.ad.util.AdHolder;
import com.calvoria.ad.view.AdVideoActivity;
import com.calvoria.ad.view.AdVideoLandscapeActivity;
import com.calvoria.ads.select.AdSelector;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADRewardListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.ARewardNative;
import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.GdtStandIn;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The reward native forms, made as an app makes them, loaded and played through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RewardNativeTest {
    private Activity activity;
    private final List<String> heard = new ArrayList<>();
    private final ADRewardListener listener = new ADRewardListener() {
        public void onSuccess() { heard.add("success"); }
        public void onError(ADError error) { heard.add("error " + error.getErrorMsg()); }
        public void onVideoStart() { heard.add("start"); }
        public void onVideoComplete() { heard.add("complete"); }
        public void onReward() { heard.add("reward"); }
        public void onClose() { heard.add("close"); }
    };

    interface Form {
        ARewardNative make(AdSlotConfig slot) throws Exception;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("APPID1", "5000001").putBoolean("isRt", true).apply();
    }

    @After
    public void tearDown() {
        GdtStandIn.setNoFill(false);
        TTAdSdk.setNoFill(false);
        KsAdSDK.setNoFill(false);
    }

    static AdSlotConfig slot(int platform, String adId, int orientation) throws Exception {
        return new AdSelector(new JSONArray("[{\"AdType\": 3, \"Data\": {\"home\": [{\"Platform\": " + platform + ", \"AdId\": \""
                + adId + "\", \"AppId\": \"\", \"Weight\": 1, \"ShowClose\": 1, \"Orientation\": " + orientation + "}]}}]"))
                .getRewardNativePlatform(1, "home");
    }

    /** What the listener heard since the last call, once the main looper has run for ms. */
    String heard(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        String all = String.join(",", heard);
        heard.clear();
        return all;
    }

    /** How many events the reporter has logged since ShadowLog was cleared, e.g. "request" or "click". */
    static long reports(String event) {
        return ShadowLog.getLogsForTag("AdReporter").stream().filter(log -> log.msg.startsWith(event + " ")).count();
    }

    /** Loads and plays; then, with no fill, the load and its two retries 20 s apart fail before onError, and no more. */
    void assertPlaysAndRetries(Form form, int platform, String adId, Consumer<Boolean> noFill, String error) throws Exception {
        ARewardNative ad = form.make(slot(platform, adId, -1));
        assertFalse(ad.showAd());
        ad.loadAd();
        assertEquals("success", heard(0));
        assertNotNull(ad.getExpireTimestamp());
        assertTrue(ad.showAd());
        assertEquals("start,complete,reward,close", heard(0));

        noFill.accept(true);
        ShadowLog.clear();
        ad.loadAd();
        assertEquals("", heard(0));
        assertEquals("", heard(20000));
        assertEquals("error " + error, heard(20000));
        assertEquals("", heard(60000));
        assertEquals(3, reports("request"));
    }

    @Test
    public void gdtRewardAd2PlaysAndRetries() throws Exception {
        assertPlaysAndRetries(slot -> new GdtRewardAd2(activity, "home", listener, slot), 1, "2001", GdtStandIn::setNoFill, "no fill");
    }

    @Test
    public void ttNativeRewardAdPlaysAndRetries() throws Exception {
        assertPlaysAndRetries(slot -> new NativeRewardAd(activity, "home", listener, slot), 2, "9001", TTAdSdk::setNoFill, "no fill");
    }

    @Test
    public void ttFullScreenRewardPlaysAndRetries() throws Exception {
        assertPlaysAndRetries(slot -> new TtRewardNative(activity, "home", listener, slot), 2, "9002", TTAdSdk::setNoFill, "no fill");
    }

    @Test
    public void ksRewardNativePlaysAndRetries() throws Exception {
        assertPlaysAndRetries(slot -> new KsRewardNative(activity, "home", listener, slot), 5, "4000001", KsAdSDK::setNoFill,
                "no ad for posId 4000001");
    }

    @Test
    public void ksFullScreenRewardPlaysAndRetries() throws Exception {
        assertPlaysAndRetries(slot -> new KsRewardAd2(activity, "home", listener, slot), 5, "4000002", KsAdSDK::setNoFill,
                "no ad for posId 4000002");
    }

    /** showAd hands the loaded video over under its key to the screen of the slot's orientation, which plays it and closes. */
    void assertScreenPlays(int orientation, Class<? extends AdVideoActivity> screen, int requested) throws Exception {
        NativeRewardAd2 ad = new NativeRewardAd2(activity, "home", listener, slot(1, "3001", orientation));
        ad.loadAd();
        assertEquals("success", heard(0));
        assertTrue(ad.showAd());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        AdHolder holder = (AdHolder) ADShow.getInstance().gRNM(intent.getStringExtra("key"));
        assertEquals(2, ((NativeUnifiedADData) holder.nativeAd).getAdPatternType());

        AdVideoActivity shown = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(requested, shown.getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation);
        assertEquals("start", heard(0));
        // a click on the app card is the ad's click
        ShadowLog.clear();
        ((View) shown.findViewById(R.id.n1_t2_title).getParent()).performClick();
        assertEquals(1, reports("click"));
        assertEquals("complete,reward", heard(15000));
        shown.findViewById(R.id.n2_t2_btn).performClick();
        assertEquals("close", heard(0));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void gdtNativeVideoPlaysInItsScreenAndRetries() throws Exception {
        assertScreenPlays(1, AdVideoActivity.class, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertScreenPlays(0, AdVideoLandscapeActivity.class, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        GdtStandIn.setNoFill(true);
        ShadowLog.clear();
        new NativeRewardAd2(activity, "home", listener, slot(1, "3001", 1)).loadAd();
        assertEquals("", heard(20000));
        assertEquals("error no fill", heard(20000));
        assertEquals("", heard(60000));
        assertEquals(3, reports("request"));
    }
}
