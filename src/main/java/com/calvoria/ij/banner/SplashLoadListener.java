/*
 * Receives the result of a native ad request made by TTSplashLoader and turns it into a splash
 * screen. On an SDK error it logs, optionally reports, and passes the code and message on as an
 * ADError. An empty or unusable result gives an ADError with code -1. On success it picks one ad,
 * stores it in the loader's nativeAd, builds an AdNativeSplash in the loader's container, wires
 * the skip view, download listener and click registration, and then calls onSuccess.
 */
package com.calvoria.ij.banner;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ad.view.AdNativeSplash;
import com.calvoria.ij.api.ADError;

import java.util.ArrayList;
import java.util.List;

/** 原生开屏回调 */
final class SplashLoadListener implements TTAdNative.NativeAdListener {
    /** 父级 */
    final TTSplashLoader splash;

    /**
     * 实例化开屏加载回调
     *
     * @param splashLoader 父级
     */
    SplashLoadListener(TTSplashLoader splashLoader) { splash = splashLoader; }

    /** 请求失败 */
    @Override
    public final void onError(int code, String message) {
        AdLogger.logError("ad", "adsplashTT.onADError", new Exception(code + "," + message));
        if (splash.isReport) { AdReporter.reportError(splash.activity, 2, 9, splash.codeId, message); }
        // The SDK's own error code is passed through, not mapped to -1.
        if (splash.listener != null) { splash.listener.onError(new ADError(code, message)); }
    }

    /**
     * 请求成功时,list中包含请求成功的广告
     *
     * @param adList the ad list
     */
    @Override
    public final void onNativeAdLoad(List adList) {
        // A null or empty list ends the load with code -1; with no listener the failure is silent.
        if (adList == null || adList.size() == 0) {
            if (splash.listener == null) { return; }
            splash.listener.onError(new ADError(-1, "没有原生自渲染"));
            return;
        }
        // 取第一条不是图片模式5的广告
        for (int i = 0; i < adList.size(); i++) {
            var ad = (TTNativeAd) adList.get(i);
            // Ads with image mode 5 are skipped; if every returned ad has that mode, nativeAd is
            // not assigned here and the check below decides.
            if (ad.getImageMode() != 5) {
                splash.nativeAd = ad; break;
            }
        }
        // An ad with no images cannot be drawn, because the first image URL is used below, so it
        // is treated the same as no ad.
        if (splash.nativeAd == null || splash.nativeAd.getImageList() == null || splash.nativeAd.getImageList().size() == 0) {
            if (splash.listener == null) { return; }
            splash.listener.onError(new ADError(-1, "没有原生自渲染"));
            return;
        }
        /* 不为null说明成功了 */
        if (splash.isReport) { AdReporter.reportLoaded(splash.activity, 2, 9, splash.codeId); }
        if (splash.adContainer != null) {
            splash.adContainer.removeAllViews(); // 把不相关的元素都清了
        }
        // 创建原生自渲染
        var nativeSplash = new AdNativeSplash(splash.activity);
        // 添加到广告容器
        var lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splash.adContainer.addView(nativeSplash, lp);
        // 设置一些属性
        nativeSplash.setImageScaleType(splash.isStretch);
        nativeSplash.setSkipView(splash.skipContainer);
        // The same external listener is handed to the view, so events the view raises reach it
        // directly.
        nativeSplash.setListener(splash.listener);
        if (splash.nativeAd.getAdLogo() != null) { nativeSplash.setLogoImage(splash.nativeAd.getAdLogo()); }
        // Only the first image of the chosen ad is displayed.
        nativeSplash.setImage(splash.nativeAd.getImageList().get(0).getImageUrl());
        // 下载类广告设置下载监听
        if (splash.nativeAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            splash.nativeAd.setActivityForDownloadApp(splash.activity);
            // Download ads get the activity for the SDK to start the app download from, and the
            // loader's inner listener tracks progress to show toasts.
            splash.nativeAd.setDownloadListener(splash.new SplashDownloadListener());
        }
        // 注册交互
        List<View> clickViews = new ArrayList<>(); clickViews.add(nativeSplash);
        List<View> creativeViews = new ArrayList<>();
        // The whole splash view is registered as the click area and the creative list is left
        // empty.
        splash.nativeAd.registerViewForInteraction(nativeSplash, clickViews, creativeViews, new NativeSplashInteractionListener(this));
        // The skip view is made visible only once an ad has been placed in the container.
        if (splash.skipContainer != null) { splash.skipContainer.setVisibility(View.VISIBLE); }
        // onSuccess comes last, after the view, listeners and clicks are all set up; a null
        // activity suppresses it.
        if (splash.listener != null && splash.activity != null) {
            splash.listener.onSuccess();
        }
    }
}
