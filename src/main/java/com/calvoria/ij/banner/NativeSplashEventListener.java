/*
 * Receives events for a bound native splash ad and forwards them to the owning NativeSplashAd.
 * Exposures are only reported. Clicks go to the caller's listener on the SDK's calling thread and
 * are then reported. Errors are logged, reported and handed to the main looper via
 * NativeEventErrorRunnable, and status changes are ignored.
 */
package com.calvoria.ij.banner;

import android.os.Handler;
import android.os.Looper;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.comm.util.AdError;

/**
 * native事件监听
 */
final class NativeSplashEventListener implements NativeADEventListener {
    final NativeSplashAd owner;

    NativeSplashEventListener(NativeSplashAd owner) {
        this.owner = owner;
    }

    @Override
    public final void onADExposed() {
        if (this.owner.isReport) {
            AdReporter.reportShow(this.owner.activity, 1, 9, this.owner.adId);
        }

    }

    /**
     * Logging comes before the isReport check, so the failure is recorded even with reporting off.
     */
    @Override
    public final void onADError(AdError error) {
        AdLogger.logError("ad", "adsplash.onADError", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
        if (this.owner.isReport) {
            AdReporter.reportError(this.owner.activity, 1, 9, this.owner.adId, error.getErrorMsg());
        }

        (new Handler(Looper.getMainLooper())).post(new NativeEventErrorRunnable(this, error));
    }

    @Override
    public final void onADClicked() {
        if (this.owner.listener != null) {
            this.owner.listener.onClicked();
        }

        if (this.owner.isReport) {
            AdReporter.reportClick(this.owner.activity, 1, 9, this.owner.adId);
        }

    }

    @Override
    public final void onADStatusChanged() {
    }
}
