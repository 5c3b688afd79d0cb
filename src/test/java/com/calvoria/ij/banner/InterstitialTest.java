/*
 * Checks the interstitial forms, each built from an AdType 2 source at placement home. The unified
 * form shows inside the activity's content view, while the TT form and the two native card forms
 * show as dialogs. Each form is loaded, shown and closed, then refused for an empty ad id and for
 * a finished activity. Dialogs are found through ShadowDialog, and their views are found by text.
 */
package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ads.AInterstitial;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InterstitialTest extends FormTestCase {
	interface DialogForm {
		AInterstitial make(AdSlotConfig slot) throws Exception;
	}

	private void setAppId(String appId) {
		// This uses commit rather than apply, so the setting is written before the next form is
		// made.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("APPID1", appId).commit();
	}

	private static AdSlotConfig slot(int platform, String adId) throws Exception {
		return selector(2, platform, adId, -1).getInterstitialPlatform(1, "home");
	}

	/** The visible views of the latest dialog that show text. */
	private static List<View> shown(String text) {
		ArrayList<View> found = new ArrayList<>();
		// Searches the dialog's whole window, so a card's title and close mark are found wherever
		// they sit.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	/** An empty id, then a finished activity, reach onError. */
	private void assertRefused(DialogForm form, int platform, String emptyIdError) throws Exception {
		// The empty-id error arrives after the looper runs, not from the constructor.
		form.make(slot(platform, ""));
		assertEquals("error " + emptyIdError, heard(200));
		// This step comes last, since a finished activity cannot be used again within the test.
		activity.finish();
		assertEquals("error Activity is not running", errorOf(() -> form.make(slot(platform, "x"))));
	}

	@Test
	public void unifiedInterstitialShowsOnLoadAndCloses() throws Exception {
		ViewGroup content = activity.findViewById(android.R.id.content);
		UnifiedInterstitial ad = new UnifiedInterstitial(activity, true, "home", listener, slot(1, "gdt-pop"));
		assertEquals("success", heard(200));
		// the ad shows beside the app's container
		assertEquals(2, content.getChildCount());

		ad.closeAd();
		// Closing removes the ad's view and leaves only the app's container.
		assertEquals(1, content.getChildCount());
		assertEquals("close", heard(0));
		// a receive that still comes after the close is dropped
		ad.new InterstitialListener().onADReceive();
		assertEquals("", heard(0));
		// Runs last because it finishes the activity.
		assertRefused(slot -> new UnifiedInterstitial(activity, true, "home", listener, slot), 1, "无普通广告位");
	}

	@Test
	public void ttInterstitialShowsOnLoadAndClosesWithItsDialog() throws Exception {
		new TTInterstitialAd(activity, true, "home", listener, slot(2, "tt-pop"));
		assertEquals("success", heard(200));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// Dismissing the dialog is reported as a close.
		dialog.dismiss();
		assertEquals("close", heard(200));

		// With the app id blank, the app id error is heard instead, so a value is restored before
		// the empty-id case.
		setAppId("");
		assertEquals("error 网盟AppId空", errorOf(() -> new TTInterstitialAd(activity, true, "home", listener, slot(2, "tt-pop"))));
		setAppId("tt-app");
		assertRefused(slot -> new TTInterstitialAd(activity, true, "home", listener, slot), 2, "code id is blank");
	}

	/**
	 * The ad's card shows in a dialog, and in a new one when shown again, that its close control
	 * closes, as closeAd does after loadAd.
	 */
	private void assertCardDialog(DialogForm form, int platform, String adId) throws Exception {
		AInterstitial ad = form.make(slot(platform, adId));
		assertEquals("success", heard(200));
		Dialog first = ShadowDialog.getLatestDialog();
		// Showing again replaces the dialog: the first one closes and a new one opens.
		ad.show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		assertTrue(dialog.isShowing());
		assertEquals(1, shown("title " + adId + " 1").size());

		shown("\u2573").get(0).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("close", heard(0));

		// After a close, loadAd opens a card dialog again once the load succeeds.
		ad.loadAd();
		assertEquals("success", heard(200));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ad.closeAd();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void nativeInterstitialShowsItsCardInADialogAndCloses() throws Exception {
		// shown before its load, it opens no dialog; after it, the card
		AInterstitial ad = new NativeInterstitial(activity, false, "home", listener, slot(1, "gdt-pop"));
		ad.show();
		// No dialog has been opened in this test yet, so the latest dialog is null.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("success", heard(200));
		ad.show();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ad.closeAd();

		// Made with true, unlike the form above, because assertCardDialog needs a dialog already
		// opened by the load itself.
		DialogForm form = slot -> new NativeInterstitial(activity, true, "home", listener, slot);
		assertCardDialog(form, 1, "gdt-pop");
		assertRefused(form, 1, "posId is empty");
	}

	@Test
	public void nativeInterstitialAdShowsItsCardInADialogAndCloses() throws Exception {
		// The TT native card form goes through the same card checks, with TT's error for a blank
		// code id.
		DialogForm form = slot -> new NativeInterstitialAd(activity, true, "home", listener, slot);
		assertCardDialog(form, 2, "tt-pop");
		assertRefused(form, 2, "code id is blank");
	}
}
