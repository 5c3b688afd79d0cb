package com.calvoria.ij.banner;

final class LoadInterstitialTask implements Runnable{
	/**
	 * Deferred-load task for TTInterstitialAd; it holds the ad until it runs.
	 */
	private TTInterstitialAd interstitial;
	LoadInterstitialTask(TTInterstitialAd interstitial){
		this.interstitial = interstitial;
	}
    @Override
    public final void run(){
        // The deferred first load; loadAd checks the activity again and requests one ad.
        interstitial.loadAd();
    }
}
