/*
 * Forwards playback events of a loaded reward video to the owning KsRewardNative's
 * ADRewardListener, reaching the owner's fields through the load listener's outer reference.
 * Dismissal becomes onClose and reward verification onReward. Play start and end become
 * onVideoStart and onVideoComplete, and a playback error becomes an ADError with code -1.
 */
package com.calvoria.ij.banner;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ij.api.ADError;
import com.kwad.sdk.api.KsRewardVideoAd;

final class KsRewardNativeInteractionListener implements KsRewardVideoAd.RewardAdInteractionListener {
    private KsRewardNative.KsLoadListener loadListener;

    KsRewardNativeInteractionListener(KsRewardNative.KsLoadListener listener) {
        this.loadListener = listener;
    }

    @Override
    public void onAdClicked() {
        // Reported only; the ADRewardListener receives no click callback.
        if (loadListener.outer.isReport) {
            AdReporter.reportClick(loadListener.outer.activity, 2, 8, loadListener.outer.posId);
        }
    }

    @Override
    public void onPageDismiss() {
        // Dismissal, reward and playback error also require a non-null activity, while start and
        // end need only the listener.
        if (loadListener.outer.activity != null && loadListener.outer.listener != null) {
            loadListener.outer.listener.onClose();
        }
    }

    @Override
    public void onRewardVerify() {
        AdLogger.logInfo("ad", "激励广告激励发放");
        if (loadListener.outer.activity != null && loadListener.outer.listener != null) {
            loadListener.outer.listener.onReward();
        }
    }

    @Override
    public void onVideoPlayEnd() {
        AdLogger.logDebug("ad", "激励广告播放完成");
        if (loadListener.outer.listener != null) {
            loadListener.outer.listener.onVideoComplete();
        }
    }

    @Override
    public void onVideoPlayError(int code, int extra) {
        AdLogger.logError("ad", "adrewardTT.onADError", new Exception("播放失败"));
        if (loadListener.outer.activity != null && loadListener.outer.listener != null) {
            loadListener.outer.listener.onError(new ADError(-1, "播放失败"));
        }
    }

    @Override
    public void onVideoPlayStart() {
        AdLogger.logDebug("ad", "激励广告显示");
        if (loadListener.outer.listener != null) {
            loadListener.outer.listener.onVideoStart();
        }
    }

}
