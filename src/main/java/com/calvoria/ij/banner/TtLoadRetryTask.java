/*
 * Runs one delayed reload attempt for a TtRewardNative after a failed load. It rechecks the
 * activity, counts and reports the attempt, and requests a full-screen video with a freshly built
 * AdSlot.
 */
package com.calvoria.ij.banner;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

final class TtLoadRetryTask implements Runnable {
    private TtRewardNative owner;

    TtLoadRetryTask(TtRewardNative ttRewardNative) {
        this.owner = ttRewardNative;
    }

    @Override
    public void run() {
        try {
            this.owner.checkActivity();
            if (DensityUtil.isEmpty(owner.posId)) {
                AdLogger.logInfo("ad", "no invalid posid");
                return;
            }
            this.owner.loadCount++;
            AdLogger.logInfo(
                    "ad",
                    "nativeLoadCount:" + this.owner.loadCount);
            if (this.owner.isReport) {
                AdReporter.reportRequest(this.owner.activity, 2, 4, this.owner.posId);
            }

            // buildAdSlot runs again here, so the size and orientation follow the screen as it is
            // at retry time.
            this.owner.adNative.loadFullScreenVideoAd(owner.buildAdSlot(), owner.new TtLoadListener());
        } catch (Exception e) {
            e.printStackTrace();
            AdLogger.logInfo("ad", "no invalid activiy");
        }
    }
}
