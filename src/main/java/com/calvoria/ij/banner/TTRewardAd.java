/*
 * Wraps a bytedance reward video that either plays itself as soon as it loads (autoShow) or waits
 * for showAd. The constructor checks the activity, the app id stored under APPID1 in the default
 * shared preferences and the ad id, then creates adNative and, with autoShow, starts loading.
 * loadRewardVideo builds the request and hands it to a new RewardVideoListener, whose load
 * callback stores the ad and attaches a DownloadListener and a TTRewardAdInteractionListener.
 * There is no retry: a load error goes straight to the listener. A loaded ad expires after 30
 * minutes and is marked used once shown.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADRewardListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.AReward;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

import java.util.Date;

public final class TTRewardAd extends AReward {

	private TTRewardAd() {
	}

	private boolean pending;
	private TTAdNative adNative;
	String codeId = "";
	private int adCount = 1;
	private boolean adLoaded;
	private long loadTime;
	TTRewardVideoAd rewardVideoAd;

	/**
	 * Listener and activity are set first so each failed check can notify the listener.
	 */
	public TTRewardAd(Activity activity, boolean autoShow, String target, ADRewardListener listener, AdSlotConfig config) throws Exception {
		this.slot = config;
		this.activity = activity;
		this.listener = listener;
		this.autoShow = autoShow;
		this.target = target;
		this.codeId = config.getAdId();
		if (!DensityUtil.isActivityRunning(this.activity)) {
			if (this.listener != null) {
				this.listener.onError(new ADError(-1, "Activity is not running"));
			}
			Exception e = new Exception("Activity is not running");
			AdLogger.logError("ad", "adrewardTT.precondition", e);
			throw e;
		}
		// With no app id, the constructor tells the listener, if any, and throws.
		if (DensityUtil
				.isEmpty(PreferenceManager.getDefaultSharedPreferences(this.activity).getString("APPID1", ""))) {
			if (this.listener != null) {
				this.listener.onError(new ADError(-1, "网盟AppId空"));
			}
			throw new Exception("网盟AppId空");
		}
		// An empty ad id only notifies the listener; construction continues without throwing.
		if (this.codeId == null || codeId.length() == 0) {
			AdLogger.logInfo("ad", "激励广告ID空");
			if (this.listener != null) {
				this.listener.onError(new ADError(-1, "激励广告ID空"));
			}
		}
		adNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
		// isReport must be set before loadRewardVideo, which reads it to decide whether to report
		// the request.
		isReport = ADShow.isRt(activity);
		if (autoShow) {
			loadRewardVideo();
		}
	}

	/**
	 * Set while an app download from the ad is active; TTRewardAdInteractionListener reads it to
	 * decide on the click toast.
	 */
	boolean downloading = false;

	final class DownloadListener implements TTAppDownloadListener {

		private TTRewardAd owner = TTRewardAd.this;

		@Override
		public final void onIdle() {
			downloading = false;
		}

		@Override
		public final void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
			// Only the first active callback of a download run shows the toast; failure, pause,
			// finish or idle clear the flag for the next run.
			if (!downloading) {
				downloading = true;
				DensityUtil.showToast(owner.activity, "下载中...");
			}
		}

		@Override
		public final void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
			DensityUtil.showToast(owner.activity, "下载失败");
			downloading = false;
		}

		@Override
		public final void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
			DensityUtil.showToast(owner.activity, "下载暂停");
			downloading = false;
		}

		@Override
		public final void onDownloadFinished(long totalBytes, String fileName, String appName) {
			DensityUtil.showToast(owner.activity, "下载完成");
			downloading = false;
		}

		@Override
		public final void onInstalled(String fileName, String appName) {

		}
	}

	final class RewardVideoListener implements TTAdNative.RewardVideoAdListener {

		final TTRewardAd getAd() {
			return TTRewardAd.this;
		}

		@Override
		public final void onError(int errorCode, String message) {
			// Every load error is logged, reported if isReport is set, and passed to the listener
			// when both activity and listener are present.
			AdLogger.logError("ad", "adrewardTT.onADError", new Exception(errorCode + "," + message));
			reportError(message);
			if (activity != null && listener != null) {
				listener.onError(new ADError(errorCode, message));
			}
		}

		@Override
		public final void onRewardVideoCached() {

		}

		@Override
		public final void onRewardVideoAdLoad(TTRewardVideoAd ad) {
			loadTime = System.currentTimeMillis();
			rewardVideoAd = ad;
			if (isReport) {
				AdReporter.reportLoaded(activity, 2, 8, codeId);
			}
			rewardVideoAd.setRewardAdInteractionListener(new TTRewardAdInteractionListener(this));
			rewardVideoAd.setDownloadListener(new DownloadListener());
			// Set before the autoshow check so a later loadAd or showAd sees the ad as loaded until
			// it is shown.
			adLoaded = true;
			// With autoShow the ad plays at once and is marked used, so onSuccess then follows
			// with adLoaded false.
			if (autoShow && rewardVideoAd != null && activity != null) {
				rewardVideoAd.showRewardVideoAd(activity);
				reportPlayed();
				adLoaded = false;
			}
			if (listener != null) {
				listener.onSuccess();
			}
		}

	}

	/**
	 * Clears adLoaded, reports the request and sends it; the slot also sets a reward name and an
	 * amount of 3. Size follows orientation: portrait metrics of 1080 by 2340 give w 1080 and h
	 * 2340 with orientation 1. Other orientations keep 1080 by 1920, and without an activity no
	 * code id or size is set.
	 */
	private void loadRewardVideo() {
		adLoaded = false;
		if (isReport) {
			AdReporter.reportRequest(activity, 2, 8, codeId);
		}
		int w = 1080;
		int h = 1920;
		AdSlot.Builder builder = new AdSlot.Builder().setSupportDeepLink(true).setAdCount(adCount).setRewardName("金币")
				.setRewardAmount(3).setUserID("");
		if (activity != null) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenOrientation = activity.getResources().getConfiguration().orientation;
			if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				w = dm.heightPixels;
				h = dm.widthPixels;
				builder.setOrientation(2);
			} else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
				w = dm.widthPixels;
				h = dm.heightPixels;
				builder.setOrientation(1);
			}
			builder.setCodeId(codeId).setImageAcceptedSize(w, h);
		}
		adNative.loadRewardVideoAd(builder.build(), new RewardVideoListener());
	}

	/**
	 * Shared with TTRewardAdInteractionListener, which calls it on playback errors.
	 */
	final void reportError(String message) {
		if (isReport) {
			AdReporter.reportError(activity, 2, 8, codeId, message);
		}
	}

	private void reportRequest() {
		if (isReport) {
			AdReporter.reportRequest(activity, 2, 8, codeId);
		}
	}

	private void reportPlayed() {
		if (isReport) {
			AdReporter.reportShow(activity, 2, 8, codeId);
		}
	}

	/**
	 * Builds the same slot as loadRewardVideo without sending it or changing any state.
	 */
	private AdSlot buildAdSlot() {
		AdSlot.Builder builder = new AdSlot.Builder().setSupportDeepLink(true).setAdCount(adCount).setRewardName("金币")
				.setRewardAmount(3).setUserID("");
		int w = 1080;
		int h = 1920;
		if (activity != null) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenOrientation = activity.getResources().getConfiguration().orientation;
			if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				w = dm.heightPixels;
				h = dm.widthPixels;
				builder.setOrientation(2);
			} else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
				w = dm.widthPixels;
				h = dm.heightPixels;
				builder.setOrientation(1);
			}
			builder.setCodeId(codeId).setImageAcceptedSize(w, h);
		}
		return builder.build();
	}

	/**
	 * Repeats the constructor's checks.
	 */
	private void checkPrecondition() throws Exception {
		if (!DensityUtil.isActivityRunning(activity)) {
			if (listener != null) {
				listener.onError(new ADError(-1, "Activity is not running"));
			}
			Exception e = new Exception("Activity is not running");
			AdLogger.logError("ad", "adrewardTT.precondition", e);
			throw e;
		}
		if (DensityUtil
				.isEmpty(PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID1", ""))) {
			if (listener != null) {
				listener.onError(new ADError(-1, "网盟AppId空"));
			}
			throw new Exception("网盟AppId空");
		}
		if (codeId == null || codeId.length() == 0) {
			AdLogger.logInfo("ad", "激励广告ID空");
			if (listener != null) {
				listener.onError(new ADError(-1, "激励广告ID空"));
			}
		}
	}

	// A loaded ad stays valid for 30 minutes.
	@Override
	public final Date getExpireTimestamp() {
		// Returns null unless an ad is both stored and marked loaded; the loadAd and showAd checks
		// rely on this before they read its time.
		if (rewardVideoAd != null && adLoaded) {
			return new Date(loadTime + 1800000L);
		} else {
			return null;
		}
	}

	@Override
	public final void loadAd() {
		// A null adNative is reported with the same message as a stopped activity.
		if (adNative == null || !DensityUtil.isActivityRunning(activity)) {
			if (listener != null) {
				listener.onError(new ADError(-1, "Activity is not running"));
			}
			reportError("Activity is not running");
			return;
		}
		if (adLoaded && rewardVideoAd != null) {
			// A loaded ad is reused if it is more than one second from expiry; otherwise a new one
			// is loaded. It is shown only with autoShow.
			if (System.currentTimeMillis() < getExpireTimestamp().getTime() - 1000L) {
				// Without autoShow, a fresh loaded ad makes this call return with no request and
				// no callback.
				if (autoShow) {
					rewardVideoAd.showRewardVideoAd(activity);
					reportPlayed();
					adLoaded = false;
				}
			} else {
				loadRewardVideo();
			}
		} else {
			loadRewardVideo();
		}
	}

	@Override
	public final void loadAd(boolean autoShow) {
		// The flag stays set afterwards, so it also decides whether later loads play themselves.
		this.autoShow = autoShow;
		loadAd();
	}

	@Override
	public final boolean showAd() {
		if (!DensityUtil.isActivityRunning(activity)) {
			AdLogger.logError("ad", "adrewardTT.show", new Exception("Activity is not running"));
			return false;
		}
		// The null and adLoaded tests come first so getExpireTimestamp is non-null when read;
		// showing stops one second before the 30-minute expiry.
		if (rewardVideoAd == null || !adLoaded
				|| System.currentTimeMillis() >= getExpireTimestamp().getTime() - 1000L) {
			return false;
		}
		rewardVideoAd.showRewardVideoAd(activity);
		reportPlayed();
		// A shown ad is used up: the next loadAd requests a new one.
		adLoaded = false;
		return true;
	}

}
