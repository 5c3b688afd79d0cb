package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ads.select.AdSelector;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
	private final List<String> events = new ArrayList<>();
	private final ADListener listener = new ADListener() {
		@Override
		public void onSuccess() {
			events.add("success");
		}

		@Override
		public void onError(ADError error) {
			events.add("error " + error.getErrorMsg());
		}

		@Override
		public void onClose() {
			events.add("close");
		}
	};
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		setAppId("tt-app");
	}

	private void setAppId(String appId) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("APPID1", appId).commit();
	}

	private static AdSlotConfig slot(int platform, String adId) throws Exception {
		return new AdSelector(new JSONArray("[{\"AdType\": 2, \"Data\": {\"pop\": [{\"Platform\": " + platform
				+ ", \"AdId\": \"" + adId + "\", \"Weight\": 1}]}}]")).getInterstitialPlatform(1, "pop");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The visible views of the latest dialog that show text. */
	private static List<View> shown(String text) {
		ArrayList<View> found = new ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	private void assertEvents(String... expected) {
		assertEquals(Arrays.asList(expected), events);
	}

	/** Constructing on a finished activity tells onError and throws. */
	private void assertRefusedWhenNotRunning(Class<?> form, int platform) throws Exception {
		events.clear();
		activity.finish();
		try {
			form.getConstructor(Activity.class, boolean.class, String.class, ADListener.class, AdSlotConfig.class)
					.newInstance(activity, true, "pop", listener, slot(platform, "x"));
			fail();
		} catch (java.lang.reflect.InvocationTargetException expected) {
			assertEvents("error Activity is not running");
		}
	}

	@Test
	public void unifiedInterstitialShowsOnLoadAndCloses() throws Exception {
		ViewGroup content = activity.findViewById(android.R.id.content);
		UnifiedInterstitial ad = new UnifiedInterstitial(activity, true, "pop", listener, slot(1, "gdt-pop"));
		idle();
		assertEquals(1, content.getChildCount());
		assertEvents("success");

		ad.closeAd();
		assertEquals(0, content.getChildCount());
		assertEvents("success", "close");

		events.clear();
		new UnifiedInterstitial(activity, true, "pop", listener, slot(1, ""));
		assertEvents("error 无普通广告位");
		assertRefusedWhenNotRunning(UnifiedInterstitial.class, 1);
	}

	@Test
	public void ttInterstitialShowsOnLoadAndClosesWithItsDialog() throws Exception {
		new TTInterstitialAd(activity, true, "pop", listener, slot(2, "tt-pop"));
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEvents("success");

		dialog.dismiss();
		idle();
		assertEvents("success", "close");

		events.clear();
		new TTInterstitialAd(activity, true, "pop", listener, slot(2, ""));
		idle();
		assertEvents("error code id is blank");
		events.clear();
		setAppId("");
		new TTInterstitialAd(activity, true, "pop", listener, slot(2, "tt-pop"));
		assertEvents("error 网盟AppId空");
		setAppId("tt-app");
		assertRefusedWhenNotRunning(TTInterstitialAd.class, 2);
	}

	@Test
	public void nativeInterstitialShowsItsCardInADialogAndCloses() throws Exception {
		NativeInterstitial ad = new NativeInterstitial(activity, true, "pop", listener, slot(1, "gdt-pop"));
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(1, shown("title gdt-pop 1").size());
		assertEvents("success");

		shown("\u2573").get(0).performClick();
		assertFalse(dialog.isShowing());
		assertEvents("success", "close");

		ad.loadAd();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ad.closeAd();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		events.clear();
		new NativeInterstitial(activity, true, "pop", listener, slot(1, ""));
		idle();
		assertEvents("error posId is empty");
		assertRefusedWhenNotRunning(NativeInterstitial.class, 1);
	}

	@Test
	public void nativeInterstitialAdShowsItsCardInADialogAndCloses() throws Exception {
		NativeInterstitialAd ad = new NativeInterstitialAd(activity, true, "pop", listener, slot(2, "tt-pop"));
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(1, shown("title tt-pop 1").size());
		assertEvents("success");

		shown("\u2573").get(0).performClick();
		assertFalse(dialog.isShowing());
		assertEvents("success", "close");

		ad.loadAd();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ad.closeAd();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		events.clear();
		new NativeInterstitialAd(activity, true, "pop", listener, slot(2, ""));
		idle();
		assertEvents("error code id is blank");
		assertRefusedWhenNotRunning(NativeInterstitialAd.class, 2);
	}
}
