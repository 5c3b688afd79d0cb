package com.calvoria.ij.banner;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ADSplashListener;
import com.calvoria.ij.api.ads.ASplash;

import common.DensityUtil;

/** 穿山甲开屏广告封装 */
public final class SplashAdLoader extends ASplash {
    /** 开屏广告 */
    TTSplashAd splashAd;
    /** 广告加载器 */
    private TTAdNative adNative;
    /** 拉取时的超时设置 */
    private int timeout = 0;
    /** 是否处于下载状态 */
    boolean downloading = false;
    /** 广告ID */
    String codeId = "";

    /** 私有化默认构造器 */
    private SplashAdLoader() {
    }

    /**
     * @param activity  当前显示广告的Activity
     * @param container 广告内容显示区域
     * @param skipView  用户点击跳过广告的view,可以传null
     * @param timeout   拉取广告的超时时间,为0时使用3000
     * @param isStretch 是否拉伸
     * @param target    目标
     * @param listener  监听对象
     * @param slot      广告位
     * @throws Exception 前置条件不满足
     */
    public SplashAdLoader(Activity activity, ViewGroup container, View skipView, int timeout, boolean isStretch, String target,
                          ADSplashListener listener, AdSlotConfig slot) throws Exception {
        // Fields are assigned before the checks so that onError reaches the given listener.
        this.slot = slot;
        this.activity = activity;
        this.adContainer = container;
        this.skipContainer = skipView;
        this.timeout = timeout;
        this.target = target;
        this.listener = listener;
        this.isStretch = isStretch;
        if (this.timeout == 0) { this.timeout = 3000; }
        checkPreconditions();
        isReport = ADShow.isRt(this.activity);
        adNative = TTAdSdk.getAdManager().createAdNative(this.activity);
        codeId = this.slot.getAdId();
        // The splash image is asked for at the screen's size; a blank code id is answered by the
        // SDK's onError.
        DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true)
                .setImageAcceptedSize(dm.widthPixels, dm.heightPixels).build();
        if (isReport) { AdReporter.reportRequest(this.activity, 2, 2, codeId); }
        adNative.loadSplashAd(adSlot, new SplashAdLoadListener(), this.timeout);
    }

    /**
     * 前置条件检测 Activity是否正常显示,广告父容器是否初始化,网盟APPID是否为空
     *
     * @throws Exception the exception
     */
    private void checkPreconditions() throws Exception {
        if (!DensityUtil.isActivityRunning(activity)) {
            if (listener != null) listener.onError(new ADError(-1, "Activity is not running"));
            Exception e = new Exception("Activity is not running");
            AdLogger.logError("ad", "adsplashTT.precondition", e);
            throw e;
        }
        if (adContainer == null) {
            if (listener != null) listener.onError(new ADError(-1, "广告容器不能为null"));
            Exception e = new Exception("广告容器不能为null");
            AdLogger.logError("ad", "adsplashTT.precondition", e);
            throw e;
        }
        if (DensityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID1", ""))) {
            if (listener != null) {
                listener.onError(new ADError(-1, "网盟AppId空"));
                throw new Exception("网盟AppId空");
            }
        }
    }

    /** 开屏广告加载回调 */
    final class SplashAdLoadListener implements TTAdNative.SplashAdListener {
        /** 父级 */
        final SplashAdLoader owner = SplashAdLoader.this;

        @Override
        public final void onError(int code, String message) {
            AdLogger.logError("ad", "adsplashTT.onError", new Exception(code + "," + message));
            if (owner.isReport) { AdReporter.reportError(owner.activity, 2, 2, owner.codeId, message); }
            if (owner.listener != null) { owner.listener.onError(new ADError(code, message)); }
        }

        @Override
        public final void onTimeout() {
            onError(-1, "开屏广告加载超时");
        }

        @Override
        public final void onSplashAdLoad(TTSplashAd ad) {
            // The splash view replaces whatever the container held; onSuccess follows from onAdShow.
            owner.splashAd = ad;
            if (owner.isReport) { AdReporter.reportLoaded(owner.activity, 2, 2, owner.codeId); }
            ad.setSplashInteractionListener(new SplashInteractionListener(this));
            if (ad.getInteractionType() == 4) { ad.setDownloadListener(owner.new SplashDownloadListener()); }
            owner.adContainer.removeAllViews();
            owner.adContainer.addView(ad.getSplashView(), new ViewGroup.LayoutParams(-1, -1));
        }
    }

    /** 下载状态回调, keeps the downloading flag that a click reads */
    final class SplashDownloadListener implements TTAppDownloadListener {
        @Override
        public final void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) { downloading = true; }

        @Override
        public final void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) { downloading = false; }

        @Override
        public final void onDownloadFinished(long totalBytes, String fileName, String appName) { downloading = false; }

        @Override
        public final void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) { downloading = false; }

        @Override
        public final void onIdle() { downloading = false; }

        @Override
        public final void onInstalled(String fileName, String appName) { }
    }
}
