/*
 * Forwards the playback events of one loaded KsRewardVideoAd to the owning KsRewardAd, reached
 * through the load listener's outer reference. Clicks are reported with that object's adId.
 * Dismiss, play start, play end, reward and play errors go to its ADRewardListener.
 */
package com.calvoria.ij.banner;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ij.api.ADError;
import com.kwad.sdk.api.KsRewardVideoAd;

final class KsRewardAdInteractionListener
        implements KsRewardVideoAd.RewardAdInteractionListener {
    KsRewardAdInteractionListener(KsRewardAd.KsRewardLoadListener
                                         onRewardVideoAdLoadListener) {
        loadListener = onRewardVideoAdLoadListener;
    }

    private KsRewardAd.KsRewardLoadListener loadListener;

    @Override
    public final void onAdClicked() {
        if (loadListener.outer.isReport) {
            AdReporter.reportClick(
                    loadListener.outer.activity, 5,
                    8, loadListener.outer.adId);
        }
    }

    @Override
    public final void onPageDismiss() {
        // Close and reward need a non-null activity as well as a listener, while play start and
        // end need only the listener.
        if (loadListener.outer.activity != null) {
            if (loadListener.outer.listener != null) {
                loadListener.outer.listener.onClose();
            }
        }
    }

    @Override
    public final void onVideoPlayError(int code, int extra) {
        // The SDK's code and extra are not forwarded. The listener receives code -1, and the error
        // is reported even when no listener is set.
        AdLogger.logError("ad", "adrewardKS.onADError",
                new Exception("播放失败"));
        if (loadListener.outer.activity != null) {
            if (loadListener.outer.listener != null) {
                loadListener.outer.listener.onError(new ADError(-1, "播放失败"));
            }
        }
        loadListener.outer.reportError("播放失败");
    }

    @Override
    public final void onVideoPlayStart() {
        if (loadListener.outer.listener != null) {
            loadListener.outer.listener.onVideoStart();
        }
    }

    @Override
    public final void onVideoPlayEnd() {
        AdLogger.logDebug("ad", "激励广告播放完成");
        if (loadListener.outer.listener != null) {
            loadListener.outer.listener.onVideoComplete();
        }
    }

    @Override
    public final void onRewardVerify() {
        AdLogger.logInfo("ad", "激励广告激励发放");
        if (loadListener.outer.activity != null) {
            if (loadListener.outer.listener != null) {
                loadListener.outer.listener.onReward();
            }
        }
    }
}
