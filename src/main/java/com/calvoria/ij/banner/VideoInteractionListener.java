/*
 * Turns full-screen video interaction events from the ad SDK into debug logs, click reports and
 * the TTVideoAd listener's onComplete and onClose calls. It reads all state through the owner of
 * the load listener it was created with.
 */
package com.calvoria.ij.banner;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

/** 全屏视频广告回调事件 */
final class VideoInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    /** 上级 */
    private TTVideoAd.VideoLoadListener videoListener;

    /**
     * 实例化视频监听器
     *
     * @param videoLoadListener 载荷监听器
     */
    VideoInteractionListener(TTVideoAd.VideoLoadListener videoLoadListener) { videoListener = videoLoadListener; }

    /** 广告展示 */
    @Override
    public final void onAdShow() { AdLogger.logDebug("ad", "视频广告显示"); }

    /** 广告点击 */
    @Override
    public final void onAdVideoBarClick() {
        // The notice is shown only for a download-type ad while TTVideoAd's isDownloading flag,
        // set by its download listener, is on.
        if (videoListener.owner.fullScreenAd != null && videoListener.owner.fullScreenAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD && videoListener.owner.isDownloading) {
            DensityUtil.showToast(videoListener.owner.activity, "正在努力下载，请稍候");
        }
        // Clicks are reported whether or not the notice was shown.
        if (videoListener.owner.isReport) { AdReporter.reportClick(videoListener.owner.activity, 2, 15, videoListener.owner.codeId); }
    }

    /** 广告跳过 */
    @Override
    public final void onSkippedVideo() { AdLogger.logDebug("ad", "视频广告跳过"); }

    /** 广告播放完成 */
    @Override
    public final void onVideoComplete() {
        AdLogger.logDebug("ad", "视频广告播放完成");
        // Completion and close reach the listener only while an activity is set; show and skip are
        // only logged.
        if (videoListener.owner.activity != null && videoListener.owner.listener != null) {
            videoListener.owner.listener.onComplete();
        }
    }

    /** 广告关闭 */
    @Override
    public final void onAdClose() { if (videoListener.owner.activity != null && videoListener.owner.listener != null) { videoListener.owner.listener.onClose(); } }

}
