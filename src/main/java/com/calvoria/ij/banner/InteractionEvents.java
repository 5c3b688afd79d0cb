package com.calvoria.ij.banner;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import common.DensityUtil;
import com.calvoria.ad.util.AdReporter;

final class InteractionEvents implements TTInteractionAd.AdInteractionListener{
	private TTInterstitialAd.InteractionAdLoadListener adListener;
	InteractionEvents(TTInterstitialAd.InteractionAdLoadListener adListener){
		this.adListener = adListener;
	}
	@Override
	public final void onAdClicked() {
		if(adListener.owner.interactionAd!=null){
			// The wait toast needs a type-4 ad with a download running, but the click is reported
			// either way.
			if(adListener.owner.interactionAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD&&adListener.owner.downloading){
				DensityUtil.showToast(adListener.owner.activity, "正在努力下载，请稍候");
			}
			if(adListener.owner.isReport){
				AdReporter.reportClick(adListener.owner.activity,2, 7, adListener.owner.codeId);
			}
		}
	}

	@Override
	public final void onAdDismiss() {
		// onClose reaches the listener before clearContainer. A clearing failure is only printed.
		if(adListener.owner.listener!=null){
			adListener.owner.listener.onClose();
		}
		try {
			adListener.owner.clearContainer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onAdShow() {
		
	}
}
