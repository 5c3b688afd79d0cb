package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.calvoria.ads.select.AdSelector;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ads.AFullScreenVideo;
import com.calvoria.ij.api.ads.AReward;
import com.qq.e.comm.GdtStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

/** The reward videos and the full-screen video, made as an app makes them, played through the stand-ins. */
public class RewardTest extends FormTestCase {
    /**
     * The full sequence heard when an ad loads and plays at once.
     */
    private static final String PLAYED = "success,start,complete,reward,close";

    interface Form {
        Object make(boolean autoShow, String adId) throws Exception;
    }

    /** Both TT forms check the app id first and throw; an empty ad id reaches the listener and the load. */
    void assertTtChecks(Form form, String emptyId) {
        // An empty id is heard twice: once from the form's own check and once from the load.
        assertEquals("error " + emptyId + ",error code id is blank", errorOf(form, ""));
        // apply is enough here, because the in-memory preferences change at once.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("APPID1", "").apply();
        assertEquals("error 网盟AppId空", errorOf(form, "3001"));
    }

    static AdSlotConfig slot(int adType, int platform, String adId) throws Exception {
        AdSelector selector = selector(adType, platform, adId, -1);
        // adType 3 is looked up as a reward slot; the other types as a video slot.
        return adType == 3 ? selector.getRewardPlatform(1, "home") : selector.getVideoPlatform(1, "home");
    }

    /** What the listener heard from making a form, with or without an exception. */
    String errorOf(Form form, String adId) {
        return errorOf(() -> form.make(true, adId));
    }

    /** autoShow plays at once; without it, showAd plays what loadAd loaded, once: the next load fetches a new ad. */
    void assertPlays(Form form, String adId) throws Exception {
        form.make(true, adId);
        assertEquals(PLAYED, heard(0));

        AReward reward = (AReward) form.make(false, adId);
        assertFalse(reward.showAd());
        assertEquals("", heard(0));
        reward.loadAd();
        assertEquals("success", heard(0));
        assertNotNull(reward.getExpireTimestamp());
        assertTrue(reward.showAd());
        assertEquals("start,complete,reward,close", heard(0));
        // Once shown, the ad cannot be shown again until another load.
        assertFalse(reward.showAd());
        // loadAd(true) loads a new ad and plays it as soon as it loads.
        reward.loadAd(true);
        assertEquals(PLAYED, heard(0));
    }

    @Test
    public void gdtRewardPlaysAndMovesAlongItsIdChain() throws Exception {
        Form gdt = (autoShow, adId) -> new GdtRewardAd(activity, autoShow, "home", listener, slot(3, 1, adId));
        assertPlays(gdt, "2001");
        assertEquals("error 激励广告ID空,error posId is empty", errorOf(gdt, ""));

        // the first id finds no fill, the second plays
        ShadowLog.clear();
        GdtStandIn.setNoFill(true);
        // Ids in a chain are joined by "-"; no fill is switched off before the looper runs, so
        // only the request for the first id fails.
        gdt.make(true, "2001-2002");
        GdtStandIn.setNoFill(false);
        assertEquals(PLAYED, heard(0));
        assertEquals("error platform=1 adType=8 adId=2001 message=no fill,loaded platform=1 adType=8 adId=2002",
                ShadowLog.getLogsForTag("AdReporter").stream().map(log -> log.msg)
                        .filter(msg -> msg.startsWith("error") || msg.startsWith("loaded")).collect(Collectors.joining(",")));
        // the listener hears of an error only when the last id has failed
        GdtStandIn.setNoFill(true);
        // With no fill left on, both ids fail, and the listener hears one error only.
        assertEquals("error no fill", errorOf(gdt, "2001-2002"));
    }

    @Test
    public void ksRewardPlays() throws Exception {
        Form ks = (autoShow, adId) -> new KsRewardAd(activity, autoShow, "home", listener, slot(3, 5, adId));
        assertPlays(ks, "4000001");
        // an empty id reaches the listener from the constructor and from the load, which requests nothing
        ks.make(true, "");
        assertEquals("error 激励广告ID空,error 激励广告ID空", heard(0));
        ((AReward) ks.make(false, "")).loadAd();
        // loadAd on an empty id reports its own error and requests nothing.
        assertEquals("error 激励广告ID空,error 激励广告ID空", heard(0));
    }

    @Test
    public void ttRewardPlays() throws Exception {
        Form tt = (autoShow, adId) -> new TTRewardAd(activity, autoShow, "home", listener, slot(3, 2, adId));
        assertPlays(tt, "3001");
        assertTtChecks(tt, "激励广告ID空");
    }

    @Test
    public void ttFullScreenVideoPlays() throws Exception {
        Form tt = (autoShow, adId) -> new TTVideoAd(activity, autoShow, "home", listener, slot(5, 2, adId));
        tt.make(true, "3002");
        // The full-screen video is heard with no start and no reward events.
        assertEquals("success,complete,close", heard(0));

        AFullScreenVideo video = (AFullScreenVideo) tt.make(false, "3002");
        assertFalse(video.showAd());
        video.loadAd();
        assertEquals("success", heard(0));
        assertTrue(video.showAd());
        assertEquals("complete,close", heard(0));
        assertFalse(video.showAd());
        video.loadAd(true);
        assertEquals("success,complete,close", heard(0));
        assertTtChecks(tt, "视频广告ID空");
    }
}
