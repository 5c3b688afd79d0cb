package com.calvoria.ij.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.calvoria.ad.util.AdReporter;

/** 自渲染启动页广告回调 */
final class NativeSplashInteractionListener implements TTNativeAd.AdInteractionListener {
    /** 父级 */
    private SplashLoadListener loader;

    /**
     * 实例化自渲染广告交互监听
     *
     * @param splashLoadListener 父级
     */
    NativeSplashInteractionListener(SplashLoadListener splashLoadListener) { loader = splashLoadListener; }

    /**
     * 广告点击
     *
     * @param view 广告展示区域
     * @param ad   广告
     */
    @Override
    public final void onAdClicked(View view, TTNativeAd ad) {
        // A click notifies the listener and reports with type code 9, the same code the load
        // listener uses.
        if (loader.splash.listener != null) { loader.splash.listener.onClicked(); }
        if (loader.splash.isReport) {
            AdReporter.reportClick(loader.splash.activity, 2, 9, loader.splash.codeId);
        }
    }

    /**
     * 广告创意区域点击
     *
     * @param view 广告展示区域
     * @param ad   广告
     */
    @Override
    public final void onAdCreativeClick(View view, TTNativeAd ad) { }

    /**
     * 广告展示曝光回调
     *
     * @param ad 广告
     */
    @Override
    public final void onAdShow(TTNativeAd ad) {
        // Exposure is only reported here. The listener already got onSuccess once loading
        // finished.
        if (loader.splash.isReport) {
            AdReporter.reportShow(loader.splash.activity, 2, 9, loader.splash.codeId);
        }
    }
}
