/*
 * Runs one delayed reload attempt for a KsRewardNative after a failed load. It rechecks the
 * activity, counts and reports the attempt, and issues a new reward-video load whose
 * KsLoadListener decides whether this task is posted again.
 */
package com.calvoria.ij.banner;

import com.kwad.sdk.api.KsScene;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

final class KsLoadRetryTask implements Runnable {
    private KsRewardNative owner;

    KsLoadRetryTask(KsRewardNative ksRewardNative) {
        this.owner = ksRewardNative;
    }

    @Override
    public void run() {
        try {
            this.owner.checkActivity();
            if (DensityUtil.isEmpty(owner.posId)) {
                AdLogger.logInfo("ad", "no invalid posid");
                return;
            }
            // Incremented before the request, so the counter names the attempt now in flight,
            // which KsLoadListener compares against 3.
            this.owner.loadCount++;
            AdLogger.logInfo("ad", "rewardLoadCount:" + this.owner.loadCount);
            if (this.owner.isReport) {
                AdReporter.reportRequest(this.owner.activity, 2, 8, this.owner.posId);
            }
            KsScene scene = new KsScene.Builder(Long.parseLong(owner.posId))
                    .adNum(owner.adNum)
                    .build();
            this.owner.loadManager.loadRewardVideoAd(scene, owner.new KsLoadListener());
        } catch (Exception e) {
            e.printStackTrace();
            AdLogger.logInfo("ad", "no invalid activiy");
        }
    }
}
