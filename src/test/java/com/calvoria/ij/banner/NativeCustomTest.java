/*
 * Checks the custom native forms for GDT, TT express, TT native and FAD, each built from an AdType
 * 4 source at home. check makes count cards in a column inside the container, closes one card,
 * clicks another, hides, reloads and destroys. It then checks the errors from a window form and
 * from a null container. Each test passes its own constructors, plus the log tag and prefix that
 * its click must leave.
 */
package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ads.ANativeCustom;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class NativeCustomTest extends FormTestCase {

	/** The app's embedded form, or its window form at dp margins. */
	interface Form {
		/**
		 * count is the number of cards to ask for.
		 */
		ANativeCustom make(ViewGroup container, int count, AdSlotConfig slot) throws Exception;
	}

	interface WindowForm {
		ANativeCustom make(AdSlotConfig slot) throws Exception;
	}

	private static AdSlotConfig slot(int platform, String adId) throws Exception {
		return selector(4, platform, adId, -1).getNativeCustomPlatform(1, "home");
	}

	/** The cards sit in one column inside the container. */
	private ViewGroup column() {
		// Each card is a child of this column, which is the container's first child.
		return (ViewGroup) container.getChildAt(0);
	}

	/**
	 * Returns true once any log of the tag starts with start, since click logs carry more text
	 * after their prefix.
	 */
	private boolean logged(String tag, String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows count cards, closes the second, clicks the first, then reloads, hides and destroys;
	 * an empty ad id (in a window) and a null container reach onError.
	 */
	private void check(int platform, int count, Form form, WindowForm window, String clickTag, String click) throws Exception {
		ANativeCustom ad = form.make(container, count, slot(platform, "custom-1"));
		assertEquals("success", heard(500));
		assertEquals(count, column().getChildCount());

		ViewGroup second = (ViewGroup) column().getChildAt(1);
		// A card's last child is its close control; closing the second card reports index 1.
		second.getChildAt(second.getChildCount() - 1).performClick();
		assertEquals("close1", heard(0));
		assertEquals(count - 1, column().getChildCount());

		// A card is clickable itself, or through the ad view it wraps.
		ViewGroup first = (ViewGroup) column().getChildAt(0);
		(first.hasOnClickListeners() ? first : first.getChildAt(0)).performClick();
		assertTrue(logged(clickTag, click));

		ad.setVisible(false);
		assertEquals(View.GONE, container.getVisibility());
		// Reloading replaces the remaining cards with two new ones and shows the container again.
		ad.loadAd(2);
		assertEquals("success", heard(500));
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(2, column().getChildCount());
		ad.destroy();
		// destroy removes the column itself, not only its cards.
		assertEquals(0, container.getChildCount());

		// Each platform words the empty-id error in its own way, so only the prefix is checked.
		window.make(slot(platform, ""));
		String error = heard(500);
		assertTrue(error, error.startsWith("error "));
		try {
			// A null container throws and still tells the listener; fail runs only if nothing was
			// thrown.
			form.make(null, 1, slot(platform, "custom-1"));
			fail();
		} catch (Exception expected) {
			assertEquals("error 广告位置容器不能为null", heard(0));
		}
	}

	@Test
	public void gdtCardsShowCloseAndClick() throws Exception {
		// GDT shows four cards, and its click is reported with ad type 5.
		check(1, 4, (c, n, s) -> new NativeCustomAd(activity, -1, -2, c, true, true, n, "home", listener, s),
				s -> new NativeCustomAd(activity, 300, 200, 10, 20, true, true, 1, "home", listener, s),
				"AdReporter", "click platform=1 adType=5");
	}

	@Test
	public void ttExpressCardsShowCloseAndClick() throws Exception {
		// The TT express card's click is reported with ad type 13.
		check(2, 3, (c, n, s) -> new NativeCustomTT(activity, -1, -2, c, true, true, n, "home", listener, s),
				s -> new NativeCustomTT(activity, 300, 200, 10, 20, true, true, 1, "home", listener, s),
				"AdReporter", "click platform=2 adType=13");
	}

	@Test
	public void ttNativeCardsShowCloseAndClick() throws Exception {
		check(2, 3, (c, n, s) -> new NativeCustomTT2(activity, -1, -2, c, true, true, n, "home", listener, s),
				s -> new NativeCustomTT2(activity, 300, 200, 10, 20, true, true, 1, "home", listener, s),
				"AdReporter", "click platform=2 adType=5");
		// Without the TT app id setting nothing is asked for.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("APPID1").commit();
		new NativeCustomTT2(activity, -1, -2, container, true, true, 1, "home", listener, slot(2, "custom-1"));
		assertEquals("error 网盟AppId空", heard(500));
	}

	@Test
	public void fadCardsShowCloseAndClick() throws Exception {
		// FAD logs its click under its own tag rather than AdReporter.
		check(4, 3, (c, n, s) -> new NativeCustomFAD(activity, -1, -2, c, true, true, n, "home", listener, s),
				s -> new NativeCustomFAD(activity, 300, 200, 10, 20, true, true, 1, "home", listener, s),
				"FADNative", "click");
	}
}
