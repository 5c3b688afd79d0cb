/*
 * Delayed reload posted by GdtRewardAd2 once its ad ids are used up: while the activity is running
 * and an ad object exists, it raises loadCount and calls loadAD again on the current
 * RewardVideoAD.
 */
package com.calvoria.ij.banner;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

final class RewardLoadRetryTask implements Runnable {
    private GdtRewardAd2 host;

    RewardLoadRetryTask(GdtRewardAd2 rewardHost) {
        this.host = rewardHost;
    }

    @Override
    public final void run() {
        if (!DensityUtil.isActivityRunning(this.host.activity)) {
            AdLogger.logInfo("ad", "no invalid activiy");
            return;
        }
        if (this.host.rewardVideoAd != null) {
            // The increment comes first so the error check sees it: the first retry loads at 2,
            // the second at 3, and a failure at 3 is final.
            this.host.loadCount++;
            AdLogger.logInfo("ad", "rewardLoadCount:" + this.host.loadCount);
            if (this.host.isReport) {
                AdReporter.reportRequest(this.host.activity, 1, 8, this.host.currentId);
            }
            this.host.rewardVideoAd.loadAD();
        }
    }
}
