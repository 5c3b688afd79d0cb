/*
 * Turns TTFullScreenVideoAd events into ADRewardListener callbacks for the owning TtRewardNative,
 * read through the load listener's outer reference. The reward is granted both when the video
 * completes and when it is skipped. A click is always reported and, for download ads, shows a
 * toast while a download runs.
 */
package com.calvoria.ij.banner;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

final class TtRewardInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    private TtRewardNative.TtLoadListener loadListener;

    TtRewardInteractionListener(TtRewardNative.TtLoadListener listener) {
        this.loadListener = listener;
    }

    @Override
    public void onAdShow() {
        if (loadListener.outer.listener != null) {
            loadListener.outer.listener.onVideoStart();
        }
    }

    @Override
    public void onAdVideoBarClick() {
        AdLogger.logInfo("ad", "广告点击");
        // Interaction type 4 is an app download
        if (loadListener.outer.fullScreenAd != null
                && loadListener.outer.fullScreenAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            // downloading is set and cleared by TtDownloadListener as the download progresses.
            if (loadListener.outer.downloading) {
                DensityUtil.showToast(loadListener.outer.activity, "正在努力下载，请稍候");
            }
        }

        // Reported for every click, whether or not the ad is a download.
        if (loadListener.outer.isReport) {
            AdReporter.reportClick(loadListener.outer.activity, 2, 4, loadListener.outer.posId);
        }
    }

    @Override
    public void onAdClose() {
        if (loadListener.outer.activity != null && loadListener.outer.listener != null) {
            loadListener.outer.listener.onClose();
        }
    }

    @Override
    public void onVideoComplete() {
        AdLogger.logInfo("ad", "视频广告激励发放");
        if (loadListener.outer.listener != null) {
            loadListener.outer.listener.onVideoComplete();
        }
        // Completion sends onVideoComplete first, then onReward.
        if (loadListener.outer.activity != null && loadListener.outer.listener != null) {
            loadListener.outer.listener.onReward();
        }
    }

    @Override
    public void onSkippedVideo() {
        AdLogger.logInfo("ad", "视频广告激励发放");
        // A skip grants the reward without sending onVideoComplete.
        if (loadListener.outer.activity != null && loadListener.outer.listener != null) {
            loadListener.outer.listener.onReward();
        }
    }
}
