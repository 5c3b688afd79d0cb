/*
 * Wraps a full-screen video ad from the ad SDK. It validates the activity and app id, creates an
 * SDK loader and requests one video, which it either shows as soon as it loads (auto mode) or
 * keeps until showAd is called. State is shared with the inner VideoLoadListener and
 * VideoDownloadListener and with the separate VideoInteractionListener. fullScreenAd holds the
 * loaded ad, adReady marks whether it is still unshown, and isDownloading gates the download
 * toasts. Each show through this class clears adReady, so the next loadAd issues a new request
 * rather than replaying the ad.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ADVideoListener;
import com.calvoria.ij.api.ads.AFullScreenVideo;

import common.DensityUtil;

/** 穿山甲全屏视频广告 */
public final class TTVideoAd extends AFullScreenVideo {

    /** 广告 */
    TTFullScreenVideoAd fullScreenAd;
    /** 广告是否准备好了 */
    private boolean adReady;
    /** 是否正在显示 */
    private boolean isShowing;
    /** 拉取广告时间 */
    private long loadTime;
    /** 广告ID */
    String codeId = "";
    /** 广告请求数量 */
    private int adCount = 1;
    /** 是否处于下载状态 */
    boolean isDownloading = false;
    /** 广告加载器 */
    private TTAdNative adNative;

    /** 私有化默认构造器 */
    private TTVideoAd() {
    }

    /**
     * Instantiates the video ad.实例化视频广告
     *
     * @param activity the activity
     * @param isAuto   the is auto
     * @param target   the target
     * @param listener the listener
     * @throws Exception the exception
     */
    public TTVideoAd(Activity activity, boolean isAuto, String target, ADVideoListener listener, AdSlotConfig adSlot) throws Exception {
        // The code id is read from the slot before any check, so the slot must not be null.
        slot = adSlot;
        this.activity = activity; this.listener = listener; autoShow = isAuto; this.target = target;
        codeId = slot.getAdId();
        // A failure here calls onError and then throws, in the same order as checkPreconditions.
        if (!DensityUtil.isActivityRunning(this.activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            final var e = new Exception("Activity is not running");
            AdLogger.logError("ad", "adVideoTT.precondition", e);
            throw e;
        }
        final var sp = PreferenceManager.getDefaultSharedPreferences(this.activity);
        if (DensityUtil.isEmpty(sp.getString("APPID1", ""))){
            if (listener != null) {
                listener.onError(new ADError(-1, "网盟AppId空"));
            }
            throw new Exception("网盟AppId空");
        }
        // An empty code id is reported to the listener but does not stop construction; the loader
        // is still created.
        if (codeId == null || codeId.length() == 0) {
            AdLogger.logInfo("ad", "视频广告ID空");
            if (listener != null) { listener.onError(new ADError(-1, "视频广告ID空")); }
        }
        // The SDK loader is built from the application context rather than the activity.
        adNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
        isReport = ADShow.isRt(activity);
        // Without auto mode nothing is requested until loadAd is called.
        if (autoShow) { loadVideoAd(); }
    }

    /** Load video ad. */
    private void loadVideoAd() {
        // Cleared first so that an ad from an earlier load cannot be shown through showAd while
        // the new request is pending.
        adReady = false;
        if (isReport) { AdReporter.reportRequest(activity, 2, 15, codeId); }
        // Every request fixes one ad, a 500x500 express size and an empty user id.
        var adSlot = new AdSlot.Builder()
                .setAdCount(adCount) // 请求广告数量
                .setExpressViewAcceptedSize(500, 500)
                .setUserID(""); // 用户id
        int width = 1080, height = 1920;
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics(); activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Portrait requests the screen size with orientation 1. Landscape swaps the metrics
            // and uses orientation 2, so metrics of 2340 wide by 1080 high give 1080x2340. Any
            // other orientation keeps 1080x1920 and sets no orientation.
            switch (activity.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    // 竖屏
                    width = dm.widthPixels;
                    height = dm.heightPixels;
                    adSlot.setOrientation(1); // 竖屏方向
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    // 横屏
                    width = dm.heightPixels;
                    height = dm.widthPixels;
                    adSlot.setOrientation(2); // 横屏方向
                    break;
            }
            // The code id and image size are only set when an activity exists; with a null
            // activity the slot is built without them.
            adSlot.setCodeId(codeId) // 穿山甲的代码位
                    .setImageAcceptedSize(width, height);
        }
        // Each request gets a new VideoLoadListener, whose callbacks write fullScreenAd and
        // adReady on this instance.
        adNative.loadFullScreenVideoAd(adSlot.build(), new VideoLoadListener());
    }

    /**
     * 加载加载失败错误
     *
     * @param e 错误
     */
    private void reportLoadError(String e) { if (isReport) { AdReporter.reportError(activity, 2, 15, codeId, e); } }

    /** 上报加载开始 */
    private void reportLoadStart() { if (isReport) { AdReporter.reportRequest(activity, 2, 15, codeId);} }

    /** 上报展示完成 */
    private void reportShow() { if (isReport) { AdReporter.reportShow(activity, 2, 15, codeId); } }

    /**
     * Build splash ad slot ad slot.
     *
     * @return the ad slot
     */
    private AdSlot buildAdSlot() {
        // Builds the same slot as loadVideoAd, but without reporting, clearing adReady or loading.
        var adSlot = new AdSlot.Builder()
                .setAdCount(adCount) // 请求广告数量
                .setExpressViewAcceptedSize(500, 500)
                .setUserID(""); // 用户id
        int width = 1080, height = 1920;
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics(); activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            switch (activity.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    // 竖屏
                    width = dm.widthPixels;
                    height = dm.heightPixels;
                    adSlot.setOrientation(1); // 竖屏方向
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    // 横屏
                    width = dm.heightPixels;
                    height = dm.widthPixels;
                    adSlot.setOrientation(2); // 横屏方向
                    break;
            }
            adSlot.setCodeId(codeId) // 穿山甲的代码位
                    .setImageAcceptedSize(width, height);
        }
        return adSlot.build();
    }

    /**
     * 自建前置条件检测 Activity是否正常显示,网盟APPID是否为空,广告ID是否为空
     *
     * @throws Exception the exception
     */
    private void checkPreconditions() throws Exception {
        // 判断运行环境
        if (!DensityUtil.isActivityRunning(activity)) {
            // Checks in the same order and with the same messages as the constructor: activity
            // first, then app id, then code id.
            if (listener != null) { listener.onError(new ADError(-1, "Activity is not running")); }
            final var e = new Exception("Activity is not running");
            AdLogger.logError("ad", "adVideoTT.precondition", e);
            throw e;
        }
        // 判断网盟APPID是否为空
        final var sp = PreferenceManager.getDefaultSharedPreferences(activity);
        if (DensityUtil.isEmpty(sp.getString("APPID1", ""))){
            if (listener != null) {
                listener.onError(new ADError(-1, "网盟AppId空"));
            }
            throw new Exception("网盟AppId空");
        }
        // An empty code id only logs and notifies the listener; it does not throw, unlike the two
        // checks above.
        if (codeId == null || codeId.length() == 0) {
            AdLogger.logInfo("ad", "视频广告ID空");
            if (listener != null) { listener.onError(new ADError(-1, "视频广告ID空")); }
        }
    }



    /**
     * 加载广告事件接收器 The type Video load listener.
     */
    final class VideoLoadListener implements TTAdNative.FullScreenVideoAdListener {
        /** 所属的视频广告 */
        final TTVideoAd owner = TTVideoAd.this;

        /**
         * Errors reach the listener only while an activity is set; the report carries only the
         * message.
         */
        @Override
        public final void onError(int code, String message) {
            AdLogger.logError("ad", "adVideoTT.onADError", new Exception(code + "," + message));
            reportLoadError(message);
            if (activity != null && listener != null) { listener.onError(new ADError(code, message)); }
        }

        /** 视频广告缓存完成的回调 */
        @Override
        public final void onFullScreenVideoCached() { }

        @Override
        public final void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            // The new ad replaces any earlier one, even one that was never shown.
            fullScreenAd = ad;
            if (isReport) { AdReporter.reportLoaded(activity, 2, 15, codeId); }
            // 设置广告交互监听
            fullScreenAd.setFullScreenVideoAdInteractionListener(new VideoInteractionListener(this));
            // 设置下载状态监听
            fullScreenAd.setDownloadListener(new VideoDownloadListener());
            // Marked ready only after both listeners are attached to the ad.
            adReady = true;
            // 如果是自动播放
            if (autoShow && fullScreenAd != null && activity != null) {
                // In auto mode the ad is shown at once and adReady is cleared, so a later showAd
                // returns false until the next load.
                fullScreenAd.showFullScreenVideoAd(activity);
                reportShow();
                adReady = false;
            }
            // onSuccess follows the auto show, so in auto mode the listener hears it after the
            // show call.
            if (listener != null) { listener.onSuccess(); }
        }
    }

    /**
     * 自定义下载状态回调 The type Video download listener.
     */
    final class VideoDownloadListener implements TTAppDownloadListener {
        /**
         * Points to the enclosing ad, so the flag set here is the one VideoInteractionListener
         * reads.
         */
        private TTVideoAd video = TTVideoAd.this;

        /**
         * 下载中
         *
         * @param totalBytes    所有字节
         * @param currentBytes  当前字节
         * @param fileName      文件名
         * @param appName       应用名
         */
        @Override
        public final void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
            // The toast appears once per download run; failure, finish, pause and idle clear the
            // flag, so a resumed download shows it again.
            if (!video.isDownloading) {
                video.isDownloading = true;
                DensityUtil.showToast(video.activity, "下载中...");
            }
        }

        /**
         * 下载失败
         *
         * @param totalBytes    所有字节
         * @param currentBytes  当前字节
         * @param fileName      文件名
         * @param appName       应用名
         */
        @Override
        public final void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
            DensityUtil.showToast(video.activity, "下载失败");
            video.isDownloading = false;
        }

        @Override
        public final void onDownloadFinished(long totalBytes, String fileName, String appName) {
            DensityUtil.showToast(video.activity, "下载完成");
            video.isDownloading = false;
        }

        @Override
        public final void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
            DensityUtil.showToast(video.activity, "下载暂停");
            video.isDownloading = false;
        }

        @Override
        public final void onIdle() {
            // Idle clears the flag without any toast.
            video.isDownloading = false;
        }

        @Override
        public final void onInstalled(String fileName, String appName) { }

    }

    /** 父级使用的方法重写 */

    /**
     * 请求广告
     *
     */
    @Override
    public final void loadAd() {
        // Loading needs the SDK loader from the constructor and a running activity; otherwise the
        // listener gets an error and the failure is reported.
        boolean canLoad = adNative != null && DensityUtil.isActivityRunning(activity);
        if (!canLoad) {
            if (listener != null) { listener.onError(new ADError(-1, "Activity is not running")); }
            reportLoadError("Activity is not running");
            return;
        }
        // With no unshown ad, a new one is requested. With one ready, auto mode shows it at once
        // instead of requesting, while manual mode drops it and requests again. For example, after
        // a manual load, loadAd(true) shows the cached ad without a new request.
        if (!adReady || fullScreenAd == null) { loadVideoAd(); }
        else {
            if (autoShow) { fullScreenAd.showFullScreenVideoAd(activity); reportShow(); adReady = false; }
            else { loadVideoAd(); }
        }
    }

    /**
     * 请求广告
     *
     * @param isAuto 是否自动展示
     */
    @Override
    public final void loadAd(boolean isAuto) { autoShow = isAuto; loadAd(); }

    /** 显示广告 */
    @Override
    public final boolean showAd() {
        // A stopped activity is logged and the call returns false; the listener is not notified.
        if (!DensityUtil.isActivityRunning(activity)) { AdLogger.logError("ad", "adVideoTT.show", new Exception("Activity is not running")); return false; }
        // A shown ad is used up, so adReady is cleared and the next loadAd requests a new one.
        if (fullScreenAd != null && adReady) { fullScreenAd.showFullScreenVideoAd(activity);  reportShow();  adReady = false;  return true; }
        else { return false; }
    }


}
