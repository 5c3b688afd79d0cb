/*
 * Loads a splash through the FADSplash SDK and forwards its events to an ADSplashListener. The
 * constructor stores its arguments in ASplash's fields, defaults a zero timeout and checks the
 * activity and container. It then clears the container on the UI thread, builds a FADSplash with
 * an app ID from the ADShow singleton and the inner FadSplashListener, and calls loadAd. When the
 * SDK reports a loaded ad the listener puts the SDK's view in the container; show, skip,
 * time-over, click and error events map to the caller's listener, and nothing here goes through
 * AdReporter.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ADSplashListener;
import com.calvoria.ij.api.ads.ASplash;
import com.ij.sdk.core.ad.FADError;
import com.ij.sdk.core.ad.FADSplash;
import com.ij.sdk.core.ad.FADSplashLisener;

import common.DensityUtil;

/**
 * TT Splash处理
 */
public final class TtSplashAd extends ASplash {
    /**
     * Timeout; a zero argument becomes 3000.
     */
    private int timeout = 0;
    private boolean unusedFlag;
    /**
     * SDK splash; its getView supplies the view added to the container once loaded.
     */
    private FADSplash splashAd;
    /**
     * Ad slot ID read from the slot config in the constructor and in loadAd.
     */
    private String adId = "";
    private int unusedCount;

    /**
     * 内部构造方法
     */
    private TtSplashAd() {
    }

    /**
     * 构造方法
     *
     * @param activity  上下文对象
     * @param container 广告容器
     * @param skipView  跳过对象
     * @param timeout   超时时间
     * @param isStretch 是否拉伸
     * @param target    目标
     * @param listener  监听对象
     * @param slot      广告位
     * @throws Exception 前置条件不满足
     */
    public TtSplashAd(Activity activity, ViewGroup container, View skipView, int timeout, boolean isStretch, String target,
                      ADSplashListener listener, AdSlotConfig slot) throws Exception {
        this.slot = slot;
        this.activity = activity;
        this.adContainer = container;
        this.skipContainer = skipView;
        this.timeout = timeout;
        this.target = target;
        this.listener = listener;
        this.isStretch = isStretch;

        // 0 counts as unset: timeout 0 becomes 3000, while 5000 or -1 is kept.
        if (this.timeout == 0) {
            this.timeout = 3000;
        }

        // Each failed check calls listener.onError, logs under adsplashTT.precondition and throws.
        if (!DensityUtil.isActivityRunning(this.activity)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception e = new Exception("Activity is not running");
            AdLogger.logError("ad", "adsplashTT.precondition", e);
            throw e;
        }

        if (this.adContainer == null) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "\u5e7f\u544a\u5bb9\u5668\u4e0d\u80fd\u4e3anull"));
            }
            Exception e = new Exception("\u5e7f\u544a\u5bb9\u5668\u4e0d\u80fd\u4e3anull");
            AdLogger.logError("ad", "adsplashTT.precondition", e);
            throw e;
        }

        this.adId = this.slot.getAdId();
        if (this.adContainer != null && this.activity != null) {
            // On the UI thread this clears at once; from another thread it is queued.
            this.activity.runOnUiThread(new TtRemoveViewsRunnable(this));
        }

        // An empty ID ends construction with an error callback and no FADSplash is created.
        if (DensityUtil.isEmpty(adId) && this.listener != null) {
            this.listener.onError(new ADError(-1, "\u5e7f\u544a\u6761ID\u7a7a"));
            return;
        }
        // The app ID comes from the ADShow singleton with arguments 2, target and 4, not from the
        // slot.
        this.splashAd = new FADSplash(this.activity, this.skipContainer,
                ADShow.getInstance().getAppId(this.activity, 2, this.target, 4),
                adId, new TtSplashAd.FadSplashListener());
        // The load starts here; FadSplashListener.onADLoaded attaches the view.
        this.splashAd.loadAd();
    }

    /**
     * 实现FADSplashLisener的内部类
     */
    final class FadSplashListener implements FADSplashLisener {
        /**
         * Handle to the enclosing splash whose fields each callback reads.
         */
        private TtSplashAd outer = TtSplashAd.this;

        @Override
        public final void onAdClicked() {
            if (this.outer.listener != null) {
                this.outer.listener.onClicked();
            }
        }

        /**
         * Success is signalled when the ad is shown, not when it loads.
         */
        @Override
        public final void onAdShow() {
            if (this.outer.listener != null) {
                this.outer.listener.onSuccess();
            }
        }

        /**
         * Skipping and the countdown ending both map to onDismissed, so the caller cannot tell
         * them apart.
         */
        @Override
        public final void onAdSkip() {
            if (this.outer.listener != null) {
                this.outer.listener.onDismissed();
            }
        }

        @Override
        public final void onAdTimeOver() {
            if (this.outer.listener != null) {
                this.outer.listener.onDismissed();
            }
        }

        /**
         * The caller hears the error before it is logged; code and message are kept.
         */
        @Override
        public final void onADError(FADError error) {
            if (this.outer.listener != null) {
                this.outer.listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
            }
            AdLogger.logError("ad", "adsplashTT.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
        }

        /**
         * Replaces whatever the container holds with the SDK's view, using addView's default
         * layout parameters.
         */
        @Override
        public final void onADLoaded() {
            View view = this.outer.splashAd.getView();
            this.outer.adContainer.removeAllViews();
            this.outer.adContainer.addView(view);
        }
    }

    /**
     * Repeats the constructor's load steps without the timeout default or the precondition checks,
     * re-reading the ad ID from the slot.
     */
    private void loadAd() throws Exception {
        this.adId = this.slot.getAdId();
        if (this.adContainer != null && this.activity != null) {
            this.activity.runOnUiThread(new TtRemoveViewsRunnable(this));
        }

        if (DensityUtil.isEmpty(this.adId) && this.listener != null) {
            this.listener.onError(new ADError(-1, "\u5e7f\u544a\u6761ID\u7a7a"));
            return;
        }
        this.splashAd = new FADSplash(this.activity, this.skipContainer,
                ADShow.getInstance().getAppId(this.activity, 2, this.target, 4),
                adId, new TtSplashAd.FadSplashListener());
        this.splashAd.loadAd();
    }

    /**
     * Like loadAd but reuses the stored ad ID.
     */
    private void loadAdCached() {
        if (this.adContainer != null && this.activity != null) {
            this.activity.runOnUiThread(new TtRemoveViewsRunnable(this));
        }

        if (DensityUtil.isEmpty(adId) && this.listener != null) {
            this.listener.onError(new ADError(-1, "\u5e7f\u544a\u6761ID\u7a7a"));
            return;
        }
        this.splashAd = new FADSplash(this.activity, this.skipContainer,
                ADShow.getInstance().getAppId(this.activity, 2, this.target, 4),
                adId, new TtSplashAd.FadSplashListener());
        this.splashAd.loadAd();
    }

    /**
     * The constructor's checks rewritten over fields; failures notify the listener, log under
     * adsplashTT.precondition and throw.
     */
    private void validatePreconditions() throws Exception {
        if (!DensityUtil.isActivityRunning(this.activity)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception e = new Exception("Activity is not running");
            AdLogger.logError("ad", "adsplashTT.precondition", e);
            throw e;
        }

        if (this.adContainer == null) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "\u5e7f\u544a\u5bb9\u5668\u4e0d\u80fd\u4e3anull"));
            }
            Exception e = new Exception("\u5e7f\u544a\u5bb9\u5668\u4e0d\u80fd\u4e3anull");
            AdLogger.logError("ad", "adsplashTT.precondition", e);
            throw e;
        }
    }
}
