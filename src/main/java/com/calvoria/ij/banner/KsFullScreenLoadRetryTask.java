/*
 * Runs one delayed reload for KsRewardAd2: it checks the activity, raises loadCount and requests a
 * new full-screen video with a fresh KsLoadListener.
 */
package com.calvoria.ij.banner;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.kwad.sdk.api.KsScene;

import common.DensityUtil;

final class KsFullScreenLoadRetryTask implements Runnable {
    private KsRewardAd2 host;

    KsFullScreenLoadRetryTask(KsRewardAd2 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        try {
            // Throws when the activity is not running, after notifying the listener; the catch
            // below swallows it, so no load happens.
            this.host.checkActivity();
            if (DensityUtil.isEmpty(this.host.posId)) {
                AdLogger.logInfo("ad", "no invalid posid");
                return;
            }
            this.host.loadCount++;
            AdLogger.logInfo("ad", "nativeLoadCount:" + this.host.loadCount);
            if (this.host.isReport) {
                AdReporter.reportRequest(this.host.activity, 2, 4, this.host.posId);
            }
            // A posId that is not a decimal long makes parseLong throw, and the same catch absorbs
            // it.
            this.host.loadManager.loadFullScreenVideoAd(new KsScene.Builder(Long.parseLong(this.host.posId)).build(), this.host.new KsLoadListener());
        } catch (Exception e) {
            e.printStackTrace();
            AdLogger.logInfo("ad", "no invalid activiy");
        }
    }
}
