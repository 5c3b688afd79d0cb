package com.calvoria.ij.banner;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

/**
 * Delayed retry for NativeRewardAd2. It does nothing once the activity has stopped, and it
 * needs a nativeLoader to load again.
 */
final class NativeLoadRetryTask implements Runnable {
    private NativeRewardAd2 owner;

    NativeLoadRetryTask(NativeRewardAd2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (!DensityUtil.isActivityRunning(owner.activity)) {
            AdLogger.logInfo("ad", "no invalid activiy");
            return;
        }
        if (owner.nativeLoader != null) {
            // The counter is raised before loading, so the log shows this attempt's number.
            owner.retryCount++;
            AdLogger.logInfo("ad", "nativeLoadCount:" + owner.retryCount);
            if (owner.isReport) {
                AdReporter.reportRequest(owner.activity, 1, 4, owner.adId);
            }
            owner.nativeLoader.loadData(3);
        } else {
            AdLogger.logInfo("ad", "no invalid pos id");
        }
    }
}
