package com.calvoria.ij.banner;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

/**
 * Delayed retry for the native ad holder. It does nothing once the activity has stopped, and it
 * needs a nativeLoader to load again.
 */
final class NativeLoadRetryTask implements Runnable {
    private NativeRewardAd2 adHolder;

    NativeLoadRetryTask(NativeRewardAd2 pointer) {
        this.adHolder = pointer;
    }

    @Override
    public final void run() {
        if (!DensityUtil.isActivityRunning(adHolder.activity)) {
            AdLogger.logInfo("ad", "no invalid activiy");
            return;
        }
        if (adHolder.nativeLoader != null) {
            NativeRewardAd2 nativeRewardAd2 = adHolder;
            // The counter is raised before loading, so the log shows this attempt's number.
            nativeRewardAd2.retryCount++;
            AdLogger.logInfo("ad", "nativeLoadCount:" + adHolder.retryCount);
            if (adHolder.isReport) {
                AdReporter.reportRequest(adHolder.activity, 1, 4, adHolder.adId);
            }
            adHolder.nativeLoader.loadData(3);
        } else {
            AdLogger.logInfo("ad", "no invalid pos id");
        }
    }
}
