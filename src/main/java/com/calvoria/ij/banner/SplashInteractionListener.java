/*
 * Forwards splash ad interaction events from the ad SDK to the owning loader's listener and to
 * reporting. A show becomes onSuccess, a skip or time-over becomes onDismissed, and a click
 * becomes onClicked. Every handler reads its state through the owner reached via the load listener
 * passed in, so that owner must be set before any event arrives.
 */
package com.calvoria.ij.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

/** 开屏广告展示回调 */
final class SplashInteractionListener implements TTSplashAd.AdInteractionListener {

    /** 上级 */
    private SplashAdLoader.SplashAdLoadListener splashOwner;

    /**
     * 实例化开屏广告展示回调
     *
     * @param splashLoadListener 上级
     */
    SplashInteractionListener(SplashAdLoader.SplashAdLoadListener splashLoadListener) {
        splashOwner = splashLoadListener;
    }

    /**
     * 广告点击回调
     *
     * @param view 入口视图
     * @param type 广告类型
     */
    @Override
    public final void onAdClicked(View view, int type) {
        // The external listener is told about the click before the toast and the report, so
        // onClicked runs even when reporting is off.
        if (splashOwner.owner.listener != null) { splashOwner.owner.listener.onClicked(); }
        // 如果是下载类型的广告,弹一下提示信息
        if (splashOwner.owner.splashAd != null && splashOwner.owner.splashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD
                && splashOwner.owner.downloading) {
            // Shown only for a download-type ad while the owner's downloading flag is set, so a
            // click during a running download gets this notice.
            DensityUtil.showToast(splashOwner.owner.activity, "正在努力下载，请稍候");
        }
        // The click is reported with the same arguments as the show report, but through
        // reportClick.
        if (splashOwner.owner.isReport) { AdReporter.reportClick(splashOwner.owner.activity, 2, 2, splashOwner.owner.codeId); }
    }

    /**
     * 广告展示回调
     *
     * @param view 入口视图
     * @param type 广告类型
     */
    @Override
    public final void onAdShow(View view, int type) {
        // Success is signalled on show rather than on load, so the listener hears onSuccess only
        // once the ad is on screen.
        if (splashOwner.owner.listener != null) { splashOwner.owner.listener.onSuccess(); }
        if (splashOwner.owner.isReport) { AdReporter.reportShow(splashOwner.owner.activity, 2, 2, splashOwner.owner.codeId); }
    }

    /** 广告回调,因为用户点击了跳过广告 */
    @Override
    public final void onAdSkip() { if (splashOwner.owner.listener != null) { splashOwner.owner.listener.onDismissed(); } }

    /** 广告回调,因为广告时间结束 */
    @Override
    public final void onAdTimeOver() { if (splashOwner.owner.listener != null) { splashOwner.owner.listener.onDismissed(); } }
}
