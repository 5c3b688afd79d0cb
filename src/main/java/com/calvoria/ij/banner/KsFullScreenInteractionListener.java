/*
 * Passes playback events of a loaded Kuaishou full-screen video to the ADRewardListener of the
 * KsRewardAd2 it reaches through the load listener's outer field. It logs these events and reports
 * clicks under the codes 2 and 4. A reward is granted both when the video plays to its end and
 * when it is skipped.
 */
package com.calvoria.ij.banner;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.kwad.sdk.api.KsFullScreenVideoAd;

final class KsFullScreenInteractionListener implements KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    private KsRewardAd2.KsLoadListener loadListener;

    KsFullScreenInteractionListener(KsRewardAd2.KsLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public final void onPageDismiss() {
        // Close, like the rewards below, reaches the listener only while the activity reference is
        // still set.
        if (this.loadListener.outer.activity != null && this.loadListener.outer.listener != null) {
            this.loadListener.outer.listener.onClose();
        }
    }

    @Override
    public final void onVideoPlayError(int code, int extra) {
    }

    @Override
    public final void onVideoPlayStart() {
        AdLogger.logInfo("ad", "视频广告开始播放");
        if (this.loadListener.outer.listener != null) {
            this.loadListener.outer.listener.onVideoStart();
        }
    }

    @Override
    public final void onVideoPlayEnd() {
        AdLogger.logInfo("ad", "视频广告激励发放");
        if (this.loadListener.outer.listener != null) {
            this.loadListener.outer.listener.onVideoComplete();
        }
        // Completion is sent before the reward, so the listener sees onVideoComplete first.
        if (this.loadListener.outer.activity != null && this.loadListener.outer.listener != null) {
            this.loadListener.outer.listener.onReward();
        }
    }

    @Override
    public final void onAdClicked() {
        AdLogger.logInfo("ad", "广告点击");
        if (this.loadListener.outer.isReport) {
            AdReporter.reportClick(this.loadListener.outer.activity, 2, 4, this.loadListener.outer.posId);
        }
    }

    /**
     * Skipping grants the reward too, without any onVideoComplete.
     */
    @Override
    public final void onSkippedVideo() {
        AdLogger.logInfo("ad", "视频广告激励发放");
        if (this.loadListener.outer.activity != null && this.loadListener.outer.listener != null) {
            this.loadListener.outer.listener.onReward();
        }
    }
}
