package com.calvoria.ij.banner;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import common.DensityUtil;

/**
 * Shares the owner's downloading flag, which InteractionEvents reads to choose the click toast.
 */
final class DownloadEvents implements TTAppDownloadListener{
	private TTInterstitialAd.InteractionAdLoadListener adListener;
	
	DownloadEvents(TTInterstitialAd.InteractionAdLoadListener adListener){
		this.adListener = adListener;
	}
	@Override
	public final void onDownloadActive(long totalBytes, long currBytes,
			String fileName, String appName) {
		// The first active callback announces the download. Every later progress callback shows
		// the wait toast.
		if(!adListener.owner.downloading){
			adListener.owner.downloading = true;
			DensityUtil.showToast(adListener.owner.activity, "下载中...");
		}else{
			DensityUtil.showToast(adListener.owner.activity, "正在努力下载，请稍候");
		}
	}

	@Override
	public final void onDownloadFailed(long totalBytes, long currBytes,
			String fileName, String appName) {
		DensityUtil.showToast(adListener.owner.activity, "下载失败");
		adListener.owner.downloading = false;
	}

	@Override
	public final void onDownloadFinished(long totalBytes,
			String fileName, String appName) {
		// Finishing leaves downloading set, so later clicks on a type-4 ad still show the wait
		// toast.
		DensityUtil.showToast(adListener.owner.activity, "下载完成");
	}

	@Override
	public final void onDownloadPaused(long totalBytes, long currBytes,
			String fileName, String appName) {
		DensityUtil.showToast(adListener.owner.activity, "下载暂停");
		adListener.owner.downloading = false;
	}

	@Override
	public final void onIdle() {
		adListener.owner.downloading = false;
	}

	@Override
	public final void onInstalled(String fileName, String appName) {

	}
}
