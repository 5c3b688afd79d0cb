/*
 * Receives native ad load results for a NativeSplashAd, picks the ad to show and hands the outcome
 * to the main thread. Each path posts exactly one runnable to the main looper (loaded, missing,
 * empty or load-error), so the owner's listener is always called there.
 */
package com.calvoria.ij.banner;

import android.os.Handler;
import android.os.Looper;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * NativeSplash监听
 */
final class NativeSplashLoadListener implements NativeADUnifiedListener {
    final NativeSplashAd owner;

    NativeSplashLoadListener(NativeSplashAd owner) {
        this.owner = owner;
    }

    @Override
    public final void onADLoaded(List adList) {
        // A null or empty list goes straight to NativeEmptyRunnable.
        if (adList != null && adList.size() != 0) {
            // Takes the first ad whose pattern type is not NATIVE_VIDEO: for [video, image, image]
            // index 1 is kept. If all are videos, nativeAd keeps its prior value, null on a fresh
            // instance.
            for(int i = 0; i < adList.size(); ++i) {
                if (((NativeUnifiedADData)adList.get(i)).getAdPatternType() != AdPatternType.NATIVE_VIDEO) {
                    this.owner.nativeAd = (NativeUnifiedADData)adList.get(i);
                    break;
                }
            }

            // A load is reported only when an ad was chosen.
            if (this.owner.nativeAd != null && this.owner.isReport) {
                AdReporter.reportLoaded(this.owner.activity, 1, 9, this.owner.adId);
            }
            // NativeLoadedRunnable is posted when an ad is set, NativeMissingAdRunnable otherwise.
            new Handler(Looper.getMainLooper()).post(this.owner.nativeAd == null ? new NativeMissingAdRunnable(this) : new NativeLoadedRunnable(this));
        } else {
            new Handler(Looper.getMainLooper()).post(new NativeEmptyRunnable(this));
        }
    }

    @Override
    public final void onNoAD(AdError adError) {
        // Code and message are joined with a semicolon here, not the comma used in the event
        // listener.
        AdLogger.logError("ad", "onNoAD\u6ca1\u6709\u539f\u751f\u81ea\u6e32\u67d3", new Exception(adError.getErrorCode() + ";" + adError.getErrorMsg()));
        if (this.owner.isReport) {
            AdReporter.reportError(this.owner.activity, 1, 9, this.owner.adId, adError.getErrorMsg());
        }

        (new Handler(Looper.getMainLooper())).post(new NativeLoadErrorRunnable(this, adError));
    }
}
