/*
 * Runs on the UI thread through showAsPopupWindow: shows the owner's loaded interstitial if there
 * is one and reports the show when reporting is on.
 */
package com.calvoria.ij.banner;

import com.calvoria.ad.util.AdReporter;

final class ShowInterstitialTask implements Runnable{
	private TTInterstitialAd interstitial;
	ShowInterstitialTask(TTInterstitialAd interstitial){
		this.interstitial = interstitial;
	}
    @Override
    public final void run(){
        //该方法直接展示广告
        if (interstitial.interactionAd != null) {
        	interstitial.interactionAd.showInteractionAd(interstitial.activity);
        	if(interstitial.isReport){
				AdReporter.reportShow(interstitial.activity,2, 7, interstitial.codeId);
			}
        }
    }
}
