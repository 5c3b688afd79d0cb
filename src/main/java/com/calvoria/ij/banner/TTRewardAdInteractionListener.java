/*
 * Each callback reaches the ad anew through owner.getAd(), so it uses the ad's current listener,
 * activity, codeId and download flag. Rewards, closes and playback errors go to the listener only
 * when both activity and listener are set, while show and completion need only the listener.
 */
package com.calvoria.ij.banner;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.calvoria.ij.api.ADError;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

/**
 * Forwards playback events of a TTRewardAd to its ADRewardListener; unlike
 * NativeRewardAdInteractionListener it also reports playback errors.
 */
final class TTRewardAdInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

	TTRewardAdInteractionListener(TTRewardAd.RewardVideoListener rewardListener) {
		super();
		this.owner = rewardListener;
	}

	private TTRewardAd.RewardVideoListener owner;

	@Override
	public final void onAdShow() {
		AdLogger.logDebug("ad", "激励广告显示");
		if (owner.getAd().listener != null) {
			owner.getAd().listener.onVideoStart();
		}
	}

	@Override
	public final void onAdVideoBarClick() {
		// The wait toast appears only for a download-type ad whose download is already running;
		// the click is reported whenever isReport is set.
		if (owner.getAd().rewardVideoAd != null && owner.getAd().rewardVideoAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD
				&& owner.getAd().downloading) {
			DensityUtil.showToast(owner.getAd().activity, "正在努力下载，请稍候");
		}
		if (owner.getAd().isReport) {
			AdReporter.reportClick(owner.getAd().activity, 2, 8, owner.getAd().codeId);
		}
	}

	@Override
	public final void onAdClose() {
		if (owner.getAd().activity != null && owner.getAd().listener != null) {
			owner.getAd().listener.onClose();
		}
	}

	@Override
	public final void onVideoComplete() {
		AdLogger.logDebug("ad", "激励广告播放完成");
		if (owner.getAd().listener != null) {
			owner.getAd().listener.onVideoComplete();
		}
	}

	@Override
	public final void onVideoError() {
		AdLogger.logError("ad", "adrewardTT.onADError", new Exception("播放失败"));
		if (owner.getAd().activity != null && owner.getAd().listener != null) {
			owner.getAd().listener.onError(new ADError(-1, "播放失败"));
		}
		// Reported after the listener call, whether or not a listener exists; reportError itself
		// does nothing when isReport is off.
		owner.getAd().reportError("播放失败");
	}

	@Override
	public final void onRewardVerify(boolean isRewardValid, int amount, String rewardName, int errorCode, String errorMsg) {
		AdLogger.logInfo("ad", "激励广告激励发放");
		// Only a reward the SDK marks valid reaches the listener; the amount, name and error
		// values are ignored.
		if (isRewardValid && owner.getAd().activity != null && owner.getAd().listener != null) {
			owner.getAd().listener.onReward();
		}
	}

	@Override
	public final void onSkippedVideo() {
		AdLogger.logDebug("ad", "激励广告跳过");
	}

}
