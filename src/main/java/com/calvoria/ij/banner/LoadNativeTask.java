/*
 * Runnable posted by NativeCustomFAD that starts loading later with the ad count the instance
 * stored.
 */
package com.calvoria.ij.banner;

final class LoadNativeTask implements Runnable{
	private NativeCustomFAD nativeAd;
	LoadNativeTask(NativeCustomFAD nativeAd){
		this.nativeAd = nativeAd;
	}
    @Override
    public final void run(){
    	nativeAd.loadAd(nativeAd.adCount);
    }
}
