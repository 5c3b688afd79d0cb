/*
 * Loads one reward video through the bytedance open ad SDK and shows it on demand, retrying a
 * failed load on a timer. loadAd builds an AdSlot with buildAdSlot and sends it with a fresh
 * RewardVideoListener. On success that listener stores the ad, marks it loaded and attaches a
 * DownloadListener and a NativeRewardAdInteractionListener. On failure it posts ReloadTask through
 * handler, and ReloadTask repeats the same request up to the retry limit. showAd plays the stored
 * ad only while it is loaded and unexpired, and clears adLoaded so each ad plays at most once.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADRewardListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.ARewardNative;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

import java.util.Date;

public final class NativeRewardAd extends ARewardNative {

	private NativeRewardAd() {
	}

	/**
	 * Created in the constructor; ReloadTask also calls it, so it must be set before any retry
	 * runs.
	 */
	TTAdNative adNative;
	private boolean adLoaded;
	String codeId = "";
	/**
	 * Attempt number for the current load: loadAd resets it to 1 and ReloadTask adds one per
	 * retry, so the rule in onError allows three attempts in all.
	 */
	int loadCount = 1;
	/**
	 * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * creates this object, and that thread must have one.
	 */
	private Handler handler = new Handler();
	private Runnable reloadTask = new ReloadTask(this);
	/**
	 * Delay in milliseconds between a failed load and its retry, that is 20 seconds.
	 */
	private long retryDelay = 20000L;
	private int adCount = 1;
	/**
	 * Wall-clock time of the last successful load, the base that getExpireTimestamp adds 30
	 * minutes to.
	 */
	private long loadTime;
	TTRewardVideoAd rewardVideoAd;

	public NativeRewardAd(Activity activity, String target, ADRewardListener listener, AdSlotConfig config) throws Exception {
		this.slot = config;
		this.activity = activity;
		this.listener = listener;
		this.target = target;
		// Runs after listener and activity are set so the failure can reach the listener; when it
		// throws, codeId, isReport and adNative stay unset.
		checkActivityRunning();
		this.isReport = ADShow.isRt(activity);
		this.codeId = config.getAdId();
		adNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
	}

	/**
	 * Width and height are read for the current orientation and passed to setImageAcceptedSize. In
	 * landscape, metrics of 2340 by 1080 become w 1080 and h 2340 with orientation 2. Without an
	 * activity, neither the code id nor a size is set.
	 */
	final AdSlot buildAdSlot() {
		AdSlot.Builder builder = new AdSlot.Builder().setSupportDeepLink(true).setAdCount(adCount);
		int w = 1080;
		int h = 1920;
		if (activity != null) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenOrientation = activity.getResources().getConfiguration().orientation;
			// Any orientation other than landscape or portrait keeps the default size
			// but still uses screen metrics for nothing.
			if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				w = dm.heightPixels;
				h = dm.widthPixels;
				builder.setOrientation(2);
			} else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
				w = dm.widthPixels;
				h = dm.heightPixels;
				builder.setOrientation(1);
			}
			builder.setUserID("");
			builder.setCodeId(codeId).setImageAcceptedSize(w, h);
		}
		return builder.build();
	}

	/**
	 * Shared by the constructor and ReloadTask: it tells the listener first, then logs and throws,
	 * and ReloadTask catches the exception.
	 */
	final void checkActivityRunning() throws Exception {
		if (!DensityUtil.isActivityRunning(activity)) {
			if (listener != null) {
				listener.onError(new ADError(-1, "Activity is not running"));
			}
			Exception e = new Exception("Activity is not running");
			AdLogger.logError("ad", "adrewardnativeTT.precondition", e);
			throw e;
		}
	}

	// A loaded ad stays valid for 30 minutes.
	@Override
	public final Date getExpireTimestamp() {
		if (adLoaded) {
			return new Date(loadTime + 1800000L);
		} else {
			return null;
		}
	}

	@Override
	public final void loadAd() {
		if (!DensityUtil.isActivityRunning(activity)) {
			if (listener != null) {
				listener.onError(new ADError(-1, "Activity is not running"));
			}
			return;
		}
		// Clearing the state and cancelling any pending retry gives a manual load a fresh budget
		// of three attempts and keeps an old retry from firing on top of it.
		adLoaded = false;
		loadCount = 1;
		handler.removeCallbacks(reloadTask);
		if (isReport) {
			AdReporter.reportRequest(activity, 2, 8, codeId);
		}
		adNative.loadRewardVideoAd(buildAdSlot(), new RewardVideoListener());
	}

	@Override
	public final boolean showAd() {
		if (!DensityUtil.isActivityRunning(activity)) {
			AdLogger.logError("ad", "adrewardnativeTT.show", new Exception("Activity is not running"));
			return false;
		}
		// adLoaded is tested first, so getExpireTimestamp is non-null whenever its time is read.
		// The ad is refused from one second before expiry: loaded at time t, it can be shown until
		// t plus 1,799,000 ms.
		if (!adLoaded || rewardVideoAd == null || System.currentTimeMillis() >= getExpireTimestamp().getTime() - 1000L) {
			return false;
		}
		rewardVideoAd.showRewardVideoAd(activity);
		// A shown ad is used up: the next showAd waits for a new load.
		adLoaded = false;
		if (isReport) {
			AdReporter.reportShow(activity, 2, 8, codeId);
		}
		return true;
	}

	/**
	 * Set while an app download from the ad is active; NativeRewardAdInteractionListener reads it
	 * to decide on the click toast.
	 */
	boolean downloading = false;

	final class DownloadListener implements TTAppDownloadListener {

		private NativeRewardAd owner = NativeRewardAd.this;

		@Override
		public final void onInstalled(String fileName, String appName) {

		}

		@Override
		public final void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
			DensityUtil.showToast(owner.activity, "下载失败");
			downloading = false;
		}

		@Override
		public final void onDownloadFinished(long totalBytes, String fileName, String appName) {
			DensityUtil.showToast(owner.activity, "下载完成");
			downloading = false;
		}

		@Override
		public final void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
			DensityUtil.showToast(owner.activity, "下载暂停");
			downloading = false;
		}

		@Override
		public final void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
			// The flag lets only the first active callback of a download run show the toast;
			// failure, pause, finish or idle clear it so the next run shows it again.
			if (!downloading) {
				downloading = true;
				DensityUtil.showToast(owner.activity, "下载中...");
			}
		}

		@Override
		public final void onIdle() {
			downloading = false;
		}
	}

	final class RewardVideoListener implements TTAdNative.RewardVideoAdListener {

		final NativeRewardAd getAd() {
			return NativeRewardAd.this;
		}

		@Override
		public final void onError(int errorCode, String message) {
			if (isReport) {
				AdReporter.reportError(activity, 2, 8, codeId, message);
			}
			// An error while an ad is already marked loaded goes straight to the listener with no
			// retry.
			if (adLoaded) {
				AdLogger.logError("ad", "adrewardnativeTT.onADError", new Exception(errorCode + "," + message));
				if (listener != null) {
					listener.onError(new ADError(errorCode, message));
				}
			} else {
				// Retry the load a few times before reporting the failure.
				if (loadCount < 3) {
					// The first failure has loadCount 1 and the second has 2, so both schedule
					// ReloadTask; the third, with loadCount 3, is reported to the listener.
					AdLogger.logDebug("ad", "adrewardnativeTT.onADError:" + errorCode + "," + message);
					// Removing first keeps at most one retry queued.
					handler.removeCallbacks(reloadTask);
					handler.postDelayed(reloadTask, retryDelay);
				} else {
					AdLogger.logError("ad", "adrewardnativeTT.onADError", new Exception(errorCode + "," + message));
					handler.removeCallbacks(reloadTask);
					if (listener != null) {
						listener.onError(new ADError(errorCode, message));
					}
				}
			}
		}

		@Override
		public final void onRewardVideoAdLoad(TTRewardVideoAd ad) {
			rewardVideoAd = ad;
			handler.removeCallbacks(reloadTask);
			loadTime = System.currentTimeMillis();
			if (isReport) {
				AdReporter.reportLoaded(activity, 2, 8, codeId);
			}
			// Passing this listener lets the interaction listener reach the owning ad through
			// getAd.
			rewardVideoAd.setRewardAdInteractionListener(new NativeRewardAdInteractionListener(this));
			downloading = false;
			rewardVideoAd.setDownloadListener(new DownloadListener());
			// Set before onSuccess so the listener may call showAd from inside that callback and
			// find the ad ready.
			adLoaded = true;
			if (listener != null) {
				listener.onSuccess();
			}
		}

		@Override
		public final void onRewardVideoCached() {

		}

	}

}
