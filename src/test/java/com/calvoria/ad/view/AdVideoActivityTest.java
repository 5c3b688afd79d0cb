/*
 * Drives AdVideoActivity under Robolectric. An ad is stored in ADShow under a key, and the
 * activity is started with that key as the "key" extra. The tests check the video screen, its mute
 * toggle, app card and close control, and the order of listener callbacks as the main looper's
 * clock advances. A last test checks the orientation layouts of AdNative2I2T and AdNative3I.
 */
package com.calvoria.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvoria.ad.R;
import com.calvoria.ad.util.AdHolder;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADRewardListener;
import com.calvoria.ij.api.ADShow;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdVideoActivityTest {

	/**
	 * Each callback appends its name and a space, so a single string compare checks both which
	 * callbacks ran and their order.
	 */
	private final StringBuilder events = new StringBuilder();

	private final ADRewardListener listener = new ADRewardListener() {
		public void onSuccess() { events.append("success "); }
		public void onError(ADError error) { events.append("error "); }
		public void onVideoStart() { events.append("start "); }
		public void onVideoComplete() { events.append("complete "); }
		public void onReward() { events.append("reward "); }
		public void onClose() { events.append("close "); }
	};

	/** The last ad of a GDT stand-in load of count ads; the second is a video (pattern 2). */
	private static NativeUnifiedADData loadedAd(final int count) {
		// A one-slot array, because the anonymous listener can only write to an effectively final
		// local.
		final NativeUnifiedADData[] ads = new NativeUnifiedADData[1];
		new NativeUnifiedAD(RuntimeEnvironment.getApplication(), "pos", new NativeADUnifiedListener() {
			public void onADLoaded(List<NativeUnifiedADData> list) { ads[0] = list.get(count - 1); }
			public void onNoAD(AdError error) { }
		}).loadData(count);
		// Running the main looper delivers onADLoaded before the return; without it, ads[0] would
		// still be null.
		shadowOf(Looper.getMainLooper()).idle();
		return ads[0];
	}

	private static NativeUnifiedADData videoAd() {
		NativeUnifiedADData ad = loadedAd(2);
		assertEquals(2, ad.getAdPatternType());
		return ad;
	}

	/** Registers the ad as NativeRewardAd2.showAd does before it starts the screen. */
	private void hold(String key, NativeUnifiedADData ad) {
		AdHolder holder = new AdHolder();
		holder.nativeAd = ad;
		holder.rewardListener = listener;
		ADShow.getInstance().putObject(key, holder);
	}

	private static AdVideoActivity start(String key) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdVideoActivity.class).putExtra("key", key);
		// setup() runs create, start and resume, and idling then runs the work they posted.
		AdVideoActivity activity = Robolectric.buildActivity(AdVideoActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static boolean muted(NativeUnifiedADData ad) throws Exception {
		// muted is private to NativeUnifiedADData, so reflection reads it.
		Field field = NativeUnifiedADData.class.getDeclaredField("muted");
		field.setAccessible(true);
		return field.getBoolean(ad);
	}

	@Test
	public void showsTheVideoHandedOverByKeyAndClosesOnItsCloseControl() throws Exception {
		NativeUnifiedADData ad = videoAd();
		hold("k_video", ad);
		AdVideoActivity activity = start("k_video");

		View close = activity.findViewById(R.id.n2_t2_btn);
		assertSame(ad, activity.adData);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.n2_t2_gdt_media).getVisibility());
		assertEquals("倒计时:15 ", ((TextView) activity.findViewById(R.id.n2_t2_desc)).getText().toString());
		// The video has started muted, onVideoStart has fired and the countdown reads 15.
		assertEquals("start ", events.toString());
		assertTrue(muted(ad));

		// Each click on muteText flips the ad's muted field and swaps muteIcon's drawable to
		// match.
		activity.muteText.performClick();
		assertFalse(muted(ad));
		assertEquals(R.drawable.gdt_ic_volume_on, shadowOf(activity.muteIcon.getBackground()).getCreatedFromResId());
		activity.muteText.performClick();
		assertTrue(muted(ad));
		assertEquals(R.drawable.gdt_ic_volume_off, shadowOf(activity.muteIcon.getBackground()).getCreatedFromResId());

		// the app card shows 3 s into the video, and follows the app's status broadcast under the key
		TextView button = (TextView) activity.findViewById(R.id.n1_t2_btn);
		assertEquals(ad.getTitle(), ((TextView) activity.findViewById(R.id.n1_t2_title)).getText().toString());
		assertEquals(View.INVISIBLE, activity.adLayout.getVisibility());
		// Advancing the clock 3 s shows adLayout and moves the countdown off 15.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, activity.adLayout.getVisibility());
		assertNotEquals("倒计时:15 ", ((TextView) activity.findViewById(R.id.n2_t2_desc)).getText().toString());
		assertEquals("下载", button.getText().toString());
		// The broadcast action is the ad's key, and appstatus 8 switches the button from 下载 to 安装.
		activity.sendBroadcast(new Intent("k_video").putExtra("appstatus", 8));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("安装", button.getText().toString());

		// the close control shows once the video has played through
		assertEquals(View.GONE, close.getVisibility());
		// The 3 s plus 13 s pass the 15 s countdown: complete and reward fire in that order, the
		// activity stays open and the close control appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		assertEquals("start complete reward ", events.toString());
		assertTrue(activity.videoEnded);
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, close.getVisibility());

		// Only the click closes the screen: onClose fires and the activity finishes.
		close.performClick();
		assertEquals("start complete reward close ", events.toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void finishesWithoutAnAdUnderTheKey() {
		// With no holder under the key, the activity finishes and no callback runs.
		assertTrue(start("k_none").isFinishing());
		assertEquals("", events.toString());

		// a holder without an ad tells its listener
		hold("k_empty", null);
		assertTrue(start("k_empty").isFinishing());
		assertEquals("error ", events.toString());
	}

	@Test
	public void finishesAndClosesOnAnAdOfAPatternWithoutAView() {
		// Pattern type 4 has no view in this screen, so the activity finishes and reports onClose,
		// not onError.
		NativeUnifiedADData ad = loadedAd(4);
		assertEquals(4, ad.getAdPatternType());
		hold("k_pattern4", ad);
		assertTrue(start("k_pattern4").isFinishing());
		assertEquals("close ", events.toString());
	}

	@Test
	public void pasterViewsFillAndCentreInLandscapeAfterPortrait() {
		// Portrait is applied first so that landscape has to replace portrait's params; after
		// that, both the media and image views fill the height.
		AdNative2I2T single = new AdNative2I2T(RuntimeEnvironment.getApplication());
		single.setMediaViewLayoutParams(Configuration.ORIENTATION_PORTRAIT);
		single.setMediaViewLayoutParams(Configuration.ORIENTATION_LANDSCAPE);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, single.mediaView.getLayoutParams().height);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, single.imageView.getLayoutParams().height);
		// Back in portrait, the media view wraps its content again.
		single.setMediaViewLayoutParams(Configuration.ORIENTATION_PORTRAIT);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, single.mediaView.getLayoutParams().height);

		// AdNative3I also centres the media view and image container in landscape, and puts the
		// media view back at the top in portrait.
		AdNative3I three = new AdNative3I(RuntimeEnvironment.getApplication());
		three.setMediaViewLayoutParams(Configuration.ORIENTATION_PORTRAIT);
		three.setMediaViewLayoutParams(Configuration.ORIENTATION_LANDSCAPE);
		FrameLayout.LayoutParams media = (FrameLayout.LayoutParams) three.mediaView.getLayoutParams();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, media.height);
		assertEquals(Gravity.CENTER, media.gravity);
		FrameLayout.LayoutParams images = (FrameLayout.LayoutParams) three.imageContainer.getLayoutParams();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, images.height);
		assertEquals(Gravity.CENTER, images.gravity);
		three.setMediaViewLayoutParams(Configuration.ORIENTATION_PORTRAIT);
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) three.mediaView.getLayoutParams()).gravity);
	}
}
