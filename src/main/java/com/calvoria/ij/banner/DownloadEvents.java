/*
 * Turns the ad SDK's app-download callbacks into toasts on the owning interstitial's activity and
 * keeps that interstitial's shared downloading flag current. The flag is set on the first active
 * callback and cleared on failure, pause or idle, and InteractionEvents reads the same flag when
 * the ad is clicked.
 */
package com.calvoria.ij.banner;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import common.DensityUtil;

final class DownloadEvents implements TTAppDownloadListener{
	private TTInterstitialAd.InteractionAdLoadListener loadListener;
	
	DownloadEvents(TTInterstitialAd.InteractionAdLoadListener loadListener){
		this.loadListener = loadListener;
	}
	@Override
	public final void onDownloadActive(long totalBytes, long currBytes,
			String fileName, String appName) {
		// The first active callback after the flag was cleared shows the starting toast; each
		// later one while the flag stays set shows the please-wait toast.
		if(!loadListener.owner.downloading){
			loadListener.owner.downloading = true;
			DensityUtil.showToast(loadListener.owner.activity, "下载中...");
		}else{
			DensityUtil.showToast(loadListener.owner.activity, "正在努力下载，请稍候");
		}
	}

	@Override
	public final void onDownloadFailed(long totalBytes, long currBytes,
			String fileName, String appName) {
		DensityUtil.showToast(loadListener.owner.activity, "下载失败");
		loadListener.owner.downloading = false;
	}

	@Override
	public final void onDownloadFinished(long totalBytes,
			String fileName, String appName) {
		DensityUtil.showToast(loadListener.owner.activity, "下载完成");
	}

	@Override
	public final void onDownloadPaused(long totalBytes, long currBytes,
			String fileName, String appName) {
		DensityUtil.showToast(loadListener.owner.activity, "下载暂停");
		loadListener.owner.downloading = false;
	}

	@Override
	public final void onIdle() {
		loadListener.owner.downloading = false;
	}

	@Override
	public final void onInstalled(String fileName, String appName) {

	}
}
