/*
 * Handler runs this retry step after a failed NativeRewardAd load: it checks the activity,
 * increments loadCount and repeats the request with a new RewardVideoListener.
 */
package com.calvoria.ij.banner;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

final class ReloadTask implements Runnable {

	private NativeRewardAd owner;

	ReloadTask(NativeRewardAd owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			owner.checkActivityRunning();
			// With an empty codeId nothing is requested and no callback reaches the listener,
			// which ends the retries.
			if (DensityUtil.isEmpty(owner.codeId)) {
				AdLogger.logInfo("ad", "no invalid posid");
			} else {
				owner.loadCount += 1;
				AdLogger.logInfo("ad", "rewardLoadCount:" + owner.loadCount);
				if (owner.isReport) {
					AdReporter.reportRequest(owner.activity, 2, 8, owner.codeId);
				}
				owner.adNative.loadRewardVideoAd(owner.buildAdSlot(), owner.new RewardVideoListener());
			}
		} catch (Exception e) {
			e.printStackTrace();
			AdLogger.logInfo("ad", "no invalid activiy");
		}
	}

}
