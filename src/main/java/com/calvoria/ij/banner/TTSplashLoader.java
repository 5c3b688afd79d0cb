/*
 * Loads a native (self-rendered) splash ad from the ad SDK for an activity and container. It also
 * holds the state that the load and interaction callbacks share: the chosen nativeAd, the code id,
 * the download flag, and the inherited activity, container, skip view, listener and report flag.
 * The public constructor does the whole job: it validates the environment, creates the SDK loader,
 * builds an ad slot sized for the screen orientation and issues the request. The result arrives in
 * SplashLoadListener. A failed precondition is reported to the listener and also thrown, so
 * callers must handle both.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ADSplashListener;
import com.calvoria.ij.api.ads.ASplash;

import common.DensityUtil;

/** 穿山甲原生开屏广告封装 */
public final class TTSplashLoader extends ASplash {
    /** 原生广告 */
    TTNativeAd nativeAd;
    /** 广告加载器 */
    private TTAdNative adNative;
    /** 拉取时的超时设置 */
    private int timeout = 0;
    /** 是否处于下载状态 */
    private boolean isDownloading = false;
    /** 广告ID */
    String codeId = "";
    /** 广告请求数量 */
    private int adCount = 3;

    /** 实例化开屏广告加载器 私有化默认构造器 */
    private TTSplashLoader() {
    }

    /**
     * @param activity  当前显示广告的Activity
     * @param container 广告内容显示区域
     * @param skipView  用户点击跳过广告的view,可以传null
     * @param timeout   拉取广告的超时时间,为0时使用3000
     * @param target    the target
     * @param listener  the listener
     * @throws Exception the exception
     */
    public TTSplashLoader(Activity activity, ViewGroup container, View skipView, int timeout, boolean isStretch, String target,
           ADSplashListener listener, AdSlotConfig slot) throws Exception {
        // Every inherited field is assigned before checkPreconditions runs, because the check and
        // its error callback read activity, adContainer and listener.
        this.slot = slot;
        this.activity = activity;
        adContainer = container;
        skipContainer = skipView;
        this.timeout = timeout;
        this.target = target;
        this.listener = listener;
        this.isStretch = isStretch;
        // A timeout of 0 means the default of 3000; any other value, negatives included, is kept
        // as given.
        if (this.timeout == 0) { this.timeout = 3000; }
        /** 前置条件检测 */
        checkPreconditions();
        // The report flag is decided once per load from the activity, and all the callbacks then
        // read it.
        isReport = ADShow.isRt(this.activity);
        /** 创建广告加载器 */
        adNative = TTAdSdk.getAdManager().createAdNative(this.activity);
        // A null slot fails here, after the first precondition check has already passed.
        codeId = slot.getAdId();
        /*
         * 再次进行前置条件检测，如果不满足开屏广告加载条件，不继续执行
         * */
        checkPreconditions();
        // 根据屏幕方向调整广告大小
        int width = 1080, height = 1920;
        // Portrait keeps 1080x1920 and landscape uses 1280x755. Any other orientation value takes
        // the screen width but keeps height 1920, so an undefined orientation on a 720-pixel-wide
        // screen requests 720x1920.
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics(); activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            switch (activity.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    // 竖屏使用默认尺寸
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    // 横屏
                    width = 1280;
                    height = 755;
                    break;
                default:
                    // 其他方向使用屏幕宽度
                    width = dm.widthPixels;
                    break;
            }
        }
        // Deep links are allowed, and the accepted image size is the one chosen above.
        AdSlot.Builder builder = new AdSlot.Builder().setSupportDeepLink(true).setImageAcceptedSize(width, height);
        // Up to adCount (3) ads are requested, so the load listener can skip any whose image mode
        // it rejects and still find one to use.
        builder.setNativeAdType(2); // 原生广告类型
        builder.setAdCount(adCount); // 请求广告数量
        builder.setCodeId(codeId); // 穿山甲的代码位
        // 加载原生广告
        adNative.loadNativeAd(builder.build(), new SplashLoadListener(this));

    }

    /** Request ad. */
    private void requestAd() throws Exception {
        // Re-creates the SDK loader and rereads the code id from slot before checking
        // preconditions, so the request uses the current slot and activity.
        isReport = ADShow.isRt(activity);
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        codeId = slot.getAdId();
        checkPreconditions(); // 开屏广告条件检测
        // 根据屏幕方向调整广告大小
        int width = 1080, height = 1920;
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics(); activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            switch (activity.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    // 竖屏使用默认尺寸
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    // 横屏
                    width = 1280;
                    height = 755;
                    break;
                default:
                    // 其他方向使用屏幕宽度
                    width = dm.widthPixels;
                    break;
            }
        }
        AdSlot.Builder builder = new AdSlot.Builder().setSupportDeepLink(true).setImageAcceptedSize(width, height);
        builder.setNativeAdType(2); // 原生广告类型
        builder.setAdCount(adCount); // 请求广告数量
        builder.setCodeId(codeId); // 穿山甲的代码位
        // A new SplashLoadListener is made for each request, and each one can overwrite nativeAd
        // on this shared loader when its result arrives.
        adNative.loadNativeAd(builder.build(), new SplashLoadListener(this));
    }

    /**
     * Load native ad.加载原生广告
     *
     * @throws Exception the exception
     */
    private void loadNativeAd() throws Exception {
        /*
         * 开始具体流程
         * */
        checkPreconditions();
        // 根据屏幕方向调整广告大小
        int width = 1080, height = 1920;
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics(); activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            switch (activity.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    // 竖屏使用默认尺寸
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    // 横屏
                    width = 1280;
                    height = 755;
                    break;
                default:
                    // 其他方向使用屏幕宽度
                    width = dm.widthPixels;
                    break;
            }
        }
        // Reuses adNative and codeId from earlier setup without creating or rereading them, so it
        // must only run after the constructor or requestAd has set them.
        AdSlot.Builder builder = new AdSlot.Builder().setSupportDeepLink(true).setImageAcceptedSize(width, height);
        builder.setNativeAdType(2); // 原生广告类型
        builder.setAdCount(adCount); // 请求广告数量
        builder.setCodeId(codeId); // 穿山甲的代码位
        // 加载原生广告
        adNative.loadNativeAd(builder.build(), new SplashLoadListener(this));
    }

    /**
     * Build splash ad slot ad slot.
     *
     * @return the ad slot
     */
    private AdSlot buildAdSlot() {
        // 根据屏幕方向调整广告大小
        int width = 1080, height = 1920;
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics(); activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            switch (activity.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    // 竖屏使用默认尺寸
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    // 横屏
                    width = 1280;
                    height = 755;
                    break;
                default:
                    // 其他方向使用屏幕宽度
                    width = dm.widthPixels;
                    break;
            }
        }
        AdSlot.Builder builder = new AdSlot.Builder().setSupportDeepLink(true).setImageAcceptedSize(width, height);
        builder.setNativeAdType(2); // 原生广告类型
        builder.setAdCount(adCount); // 请求广告数量
        builder.setCodeId(codeId); // 穿山甲的代码位
        // Returns the built slot without issuing a request; the caller decides when to load it.
        return builder.build();
    }

    /**
     * 前置条件检测 Activity是否正常显示,广告父容器是否初始化,网盟APPID是否为空
     *
     * @throws Exception the exception
     */
    private void checkPreconditions() throws Exception {
        // 判断运行环境
        if (!DensityUtil.isActivityRunning(activity)) {
            // Each failing check calls the listener's onError first and then throws, so the
            // listener sees the error even when the caller catches the exception.
            if (listener != null) listener.onError(new ADError(-1, "Activity is not running"));
            final var e = new Exception("Activity is not running");
            AdLogger.logError("ad", "adsplashTT.precondition", e);
            throw e;
        }
        // 判断广告父容器是否为空
        if (adContainer == null) {
            // Checked after the activity, so a finished activity is reported ahead of a missing
            // container.
            if (listener != null) listener.onError(new ADError(-1, "广告容器不能为null"));
            final var e = new Exception("广告容器不能为null");
            AdLogger.logError("ad", "adsplashTT.precondition", e);
            throw e;
        }
        // 判断网盟APPID是否为空
        final var sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // The app id is read from the default shared preferences under APPID1; a missing key falls
        // back to the default value and counts as empty.
        if (DensityUtil.isEmpty(sp.getString("APPID1", ""))){
            if (listener != null) {
                listener.onError(new ADError(-1, "网盟AppId空"));
            }
            throw new Exception("网盟AppId空");
        }
    }

    /**
     * 自定义下载状态回调 The type Spalsh download listener.
     */
    final class SplashDownloadListener implements TTAppDownloadListener {
        /**
         * Refers to the enclosing loader, so the download flag set here is the loader's own field.
         */
        private TTSplashLoader splash = TTSplashLoader.this;

        @Override
        public final void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // The toast appears once per download run: the flag blocks repeats until a failure,
            // finish, pause or idle event clears it.
            if (!splash.isDownloading) {
                splash.isDownloading = true; DensityUtil.showToast(splash.activity, "下载中...");
            }
        }

        @Override
        public final void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            // Clearing the flag on failure, finish or pause lets a later resumed download show the
            // progress toast again.
            DensityUtil.showToast(splash.activity, "下载失败"); splash.isDownloading = false;
        }

        @Override
        public final void onDownloadFinished(long totalBytes, String fileName, String appName) {
            DensityUtil.showToast(splash.activity, "下载完成"); splash.isDownloading = false;
        }

        @Override
        public final void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            DensityUtil.showToast(splash.activity, "下载暂停"); splash.isDownloading = false;
        }

        @Override
        public final void onIdle() {
            // Idle clears the flag without any toast.
            splash.isDownloading = false;
        }

        /**
         * Installation is ignored and leaves the flag unchanged.
         */
        @Override
        public final void onInstalled(String fileName, String appName) {
        }

    }

}
