/*
 * Forwards playback events of a NativeRewardAd to its ADRewardListener, reaching the ad through
 * the RewardVideoListener that loaded it. Each callback calls getAd anew, so it acts on the ad's
 * current listener, activity and download state.
 */
package com.calvoria.ij.banner;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.calvoria.ij.api.ADError;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

final class NativeRewardAdInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

	NativeRewardAdInteractionListener(NativeRewardAd.RewardVideoListener rewardListener) {
		super();
		this.loadListener = rewardListener;
	}

	private NativeRewardAd.RewardVideoListener loadListener;

	@Override
	public final void onAdClose() {
		if (loadListener.getAd().activity != null && loadListener.getAd().listener != null) {
			loadListener.getAd().listener.onClose();
		}

	}

	@Override
	public final void onAdShow() {
		AdLogger.logDebug("ad", "激励广告显示");
		if (loadListener.getAd().listener != null) {
			loadListener.getAd().listener.onVideoStart();
		}
	}

	@Override
	public final void onAdVideoBarClick() {
		// The wait toast appears only for a download-type ad whose download is already running, as
		// tracked by the ad's DownloadListener; the click is reported whenever isReport is set.
		if (loadListener.getAd().rewardVideoAd != null && loadListener.getAd().rewardVideoAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD
				&& loadListener.getAd().downloading) {
			DensityUtil.showToast(loadListener.getAd().activity, "正在努力下载，请稍候");
		}
		if (loadListener.getAd().isReport) {
			AdReporter.reportClick(loadListener.getAd().activity, 2, 8, loadListener.getAd().codeId);
		}
	}

	@Override
	public final void onRewardVerify(boolean isRewardValid, int amount, String rewardName, int errorCode, String errorMsg) {
		AdLogger.logInfo("ad", "激励广告激励发放");
		// A reward reaches the listener only when the SDK marks it valid and an activity is
		// present; the amount, name and error values are not used.
		if (isRewardValid && loadListener.getAd().activity != null && loadListener.getAd().listener != null) {
			loadListener.getAd().listener.onReward();
		}
	}

	@Override
	public final void onSkippedVideo() {
		AdLogger.logDebug("ad", "激励广告跳过");
	}

	@Override
	public final void onVideoComplete() {
		AdLogger.logDebug("ad", "激励广告播放完成");
		if (loadListener.getAd().listener != null) {
			loadListener.getAd().listener.onVideoComplete();
		}
	}

	@Override
	public final void onVideoError() {
		// The failure goes to the listener as error code -1 but is not sent to AdReporter.
		AdLogger.logError("ad", "adrewardTT.onADError", new Exception("播放失败"));
		if (loadListener.getAd().activity != null && loadListener.getAd().listener != null) {
			loadListener.getAd().listener.onError(new ADError(-1, "播放失败"));
		}
	}

}
