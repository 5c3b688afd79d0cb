package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.calvoria.ad.R;
import com.calvoria.ad.util.AdHolder;
import com.calvoria.ad.view.AdVideoActivity;
import com.calvoria.ad.view.AdVideoLandscapeActivity;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.ARewardNative;
import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.GdtStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.Consumer;

/** The reward native forms, made as an app makes them, loaded and played through the stand-ins. */
public class RewardNativeTest extends FormTestCase {
    interface Form {
        ARewardNative make(AdSlotConfig slot) throws Exception;
    }

    /**
     * The orientation goes into the source and picks the video screen for NativeRewardAd2.
     */
    static AdSlotConfig slot(int platform, String adId, int orientation) throws Exception {
        return selector(3, platform, adId, orientation).getRewardNativePlatform(1, "home");
    }

    /** How many events the reporter has logged since ShadowLog was cleared, e.g. "request" or "click". */
    static long reports(String event) {
        // The trailing space stops a prefix from matching a longer event name.
        return ShadowLog.getLogsForTag("AdReporter").stream().filter(log -> log.msg.startsWith(event + " ")).count();
    }

    /** Loads and plays; then, with no fill, the load and its two retries 20 s apart fail before onError, and no more. */
    void assertPlaysAndRetries(Form form, int platform, String adId, Consumer<Boolean> noFill, String error) throws Exception {
        ARewardNative ad = form.make(slot(platform, adId, -1));
        // Nothing has been loaded yet, so the show fails.
        assertFalse(ad.showAd());
        ad.loadAd();
        assertEquals("success", heard(0));
        assertNotNull(ad.getExpireTimestamp());
        assertTrue(ad.showAd());
        assertEquals("start,complete,reward,close", heard(0));

        noFill.accept(true);
        // The log is cleared so that only this load's requests are counted.
        ShadowLog.clear();
        ad.loadAd();
        // The first attempt fails quietly at once and the retry 20 s later fails quietly too; the
        // second retry, 40 s in, gives the one onError.
        assertEquals("", heard(0));
        assertEquals("", heard(20000));
        assertEquals("error " + error, heard(20000));
        // A further 60 s brings no more retries after the error.
        assertEquals("", heard(60000));
        // The three requests are the load plus its two retries.
        assertEquals(3, reports("request"));
    }

    @Test
    public void gdtRewardAd2PlaysAndRetries() throws Exception {
        assertPlaysAndRetries(slot -> new GdtRewardAd2(activity, "home", listener, slot), 1, "2001", GdtStandIn::setNoFill, "no fill");
    }

    @Test
    public void ttNativeRewardAdPlaysAndRetries() throws Exception {
        // a shown ad is used up
        NativeRewardAd shown = new NativeRewardAd(activity, "home", listener, slot(2, "9001", -1));
        shown.loadAd();
        // heard is cleared so the shared path starts with an empty list.
        heard(0);
        assertTrue(shown.showAd());
        // Once shown, the same ad cannot be shown again.
        assertFalse(shown.showAd());
        heard(0);
        assertPlaysAndRetries(slot -> new NativeRewardAd(activity, "home", listener, slot), 2, "9001", TTAdSdk::setNoFill, "no fill");
    }

    @Test
    public void ttFullScreenRewardPlaysAndRetries() throws Exception {
        // a show started from onSuccess hears the whole sequence
        TtRewardNative[] shown = new TtRewardNative[1];
        // An array holds the ad so that the anonymous listener can reach it before the constructor
        // returns.
        shown[0] = new TtRewardNative(activity, "home", new Listener() {
            public void onSuccess() { super.onSuccess(); shown[0].showAd(); }
        }, slot(2, "9002", -1));
        shown[0].loadAd();
        // The show started inside onSuccess runs its events straight after the success.
        assertEquals("success,start,complete,reward,close", heard(0));
        assertFalse(shown[0].showAd());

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

    /** showAd hands the loaded video over under its key to the screen of the slot's orientation. */
    Intent screenOf(int orientation, Class<? extends AdVideoActivity> screen, int requested) throws Exception {
        NativeRewardAd2 ad = new NativeRewardAd2(activity, "home", listener, slot(1, "3001", orientation));
        ad.loadAd();
        assertEquals("success", heard(0));
        assertTrue(ad.showAd());
        // The next activity the app was asked to start is the video screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The show hands the ad over, so a second show fails.
        assertFalse(ad.showAd());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen's fixed orientation is read from its manifest entry.
        assertEquals(requested, activity.getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation);
        return intent;
    }

    @Test
    public void gdtNativeVideoPlaysInItsScreenAndRetries() throws Exception {
        // Orientation 0 gives the landscape screen and orientation 1 the portrait screen; the
        // portrait intent is kept so it can be played.
        screenOf(0, AdVideoLandscapeActivity.class, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Intent intent = screenOf(1, AdVideoActivity.class, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The key in the intent finds the holder in ADShow, and the holder's native ad keeps
        // pattern type 2.
        AdHolder holder = (AdHolder) ADShow.getInstance().getObject(intent.getStringExtra("key"));
        assertEquals(2, ((NativeUnifiedADData) holder.nativeAd).getAdPatternType());

        // the screen plays it; a click on the app card is the ad's click
        AdVideoActivity shown = Robolectric.buildActivity(AdVideoActivity.class, intent).setup().get();
        // Starting the screen starts the video.
        assertEquals("start", heard(0));
        ShadowLog.clear();
        ((View) shown.findViewById(R.id.n1_t2_title).getParent()).performClick();
        // A click on the card that holds the title is reported once as the ad's click.
        assertEquals(1, reports("click"));
        // Fifteen seconds of looper time bring the video's end and the reward.
        assertEquals("complete,reward", heard(15000));
        shown.findViewById(R.id.n2_t2_btn).performClick();
        assertEquals("close", heard(0));
        // The close button finishes the screen as well as reporting close.
        assertTrue(shown.isFinishing());

        GdtStandIn.setNoFill(true);
        ShadowLog.clear();
        // A fresh ad with no fill retries as in the shared path: no error at 20 s, the error at 40
        // s, nothing after that, and three requests in all.
        new NativeRewardAd2(activity, "home", listener, slot(1, "3001", 1)).loadAd();
        assertEquals("", heard(20000));
        assertEquals("error no fill", heard(20000));
        assertEquals("", heard(60000));
        assertEquals(3, reports("request"));
    }
}
