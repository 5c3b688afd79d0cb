/*
 * Handles click and dismiss events of a loaded interstitial, reading and changing state of the
 * TTInterstitialAd reached through the load listener's owner field.
 */
package com.calvoria.ij.banner;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import common.DensityUtil;
import com.calvoria.ad.util.AdReporter;

final class InteractionEvents implements TTInteractionAd.AdInteractionListener{
	private TTInterstitialAd.InteractionAdLoadListener loadListener;
	InteractionEvents(TTInterstitialAd.InteractionAdLoadListener loadListener){
		this.loadListener = loadListener;
	}
	@Override
	public final void onAdClicked() {
		if(loadListener.owner.interactionAd!=null){
			// A click on a download-type ad while a download runs adds a please-wait toast, and
			// the click is still reported when reporting is on.
			if(loadListener.owner.interactionAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD&&loadListener.owner.downloading){
				DensityUtil.showToast(loadListener.owner.activity, "正在努力下载，请稍候");
			}
			if(loadListener.owner.isReport){
				AdReporter.reportClick(loadListener.owner.activity,2, 7, loadListener.owner.codeId);
			}
		}
	}

	@Override
	public final void onAdDismiss() {
		// The listener hears of the close before the container is cleared, and a failure while
		// clearing is only printed.
		if(loadListener.owner.listener!=null){
			loadListener.owner.listener.onClose();
		}
		try {
			loadListener.owner.clearContainer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onAdShow() {
		
	}
}
