/*
 * Shows a SplashAD splash ad in a caller-supplied container and forwards its lifecycle to an
 * ADSplashListener. The constructor stores its arguments in ASplash's shared fields and checks
 * that the activity is running and the container exists. It then clears the container on the UI
 * thread, builds a SplashAD with the inner GdtSplashListener and calls fetchAndShowIn. The
 * listener reads the outer instance's fields on each callback, and reports show, click, load and
 * error events through AdReporter when isReport is set. loadAd, loadAdCached,
 * validatePreconditions and resolveAppId restate pieces of that same sequence.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ADSplashListener;
import com.calvoria.ij.api.ads.ASplash;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import common.DensityUtil;

/**
 * 广点通开屏广告，供应商的广告
 */
public final class GdtSplashAd extends ASplash {
    /**
     * SDK splash object, assigned just before fetchAndShowIn; the listener callbacks check it for
     * null before notifying the caller.
     */
    private SplashAD splashAd;
    /**
     * Fetch timeout handed unchanged to the SplashAD constructor; 0 unless the constructor is
     * given another value.
     */
    private int fetchTimeout = 0;
    /**
     * Ad slot ID read from the slot config; also passed to every AdReporter call so reports name
     * this slot.
     */
    private String adId = "";

    /**
     * 内部构造方法
     */
    private GdtSplashAd() {
    }

    /**
     * 构造方法
     *
     * @param activity     上下文对象
     * @param container    广告容器
     * @param skipView     跳过对象
     * @param fetchTimeout 拉取超时时间
     * @param isStretch    是否拉伸
     * @param target       目标
     * @param listener     监听对象
     * @param slot         广告位
     * @throws Exception 前置条件不满足
     */
    public GdtSplashAd(Activity activity, ViewGroup container, View skipView, int fetchTimeout, boolean isStretch, String target,
                       ADSplashListener listener, AdSlotConfig slot) throws Exception {
        // Fields are assigned before the checks so the error paths can already reach the listener.
        this.slot = slot;
        this.activity = activity;
        this.adContainer = container;
        this.skipContainer = skipView;
        this.fetchTimeout = fetchTimeout;
        this.target = target;
        this.listener = listener;
        this.isStretch = isStretch;

        // A failed check both calls listener.onError and throws, so callers must handle the
        // exception even when they also listen for errors.
        if (!DensityUtil.isActivityRunning(activity)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception e = new Exception("Activity is not running");
            AdLogger.logError("ad", "adsplash.precondition", e);
            throw e;
        }

        if (container == null) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "\u5e7f\u544a\u5bb9\u5668\u4e0d\u80fd\u4e3anull"));
            }
            Exception e = new Exception("\u5e7f\u544a\u5bb9\u5668\u4e0d\u80fd\u4e3anull");
            AdLogger.logError("ad", "adsplash.precondition", e);
            throw e;
        }

        // Reporting is decided once here, and every callback below reads this cached flag.
        this.isReport = ADShow.isRt(this.activity);
        this.adId = this.slot.getAdId();
        // When the constructor runs on the UI thread, runOnUiThread clears the container at once,
        // before fetchAndShowIn adds anything; from another thread the clear is posted to the UI
        // thread's queue.
        if (this.adContainer != null && this.activity != null) {
            this.activity.runOnUiThread(new GdtRemoveViewsRunnable(this));
        }

        // An empty ad ID ends construction with an error callback and no SplashAD is created.
        if (DensityUtil.isEmpty(this.adId) && this.listener != null) {
            this.listener.onError(new ADError(-1, "\u5f00\u5c4fID\u7a7a"));
            return;
        }
        // The new GdtSplashListener is bound to this instance, so its callbacks read this object's
        // fields.
        this.splashAd = new SplashAD(this.activity, this.skipContainer, this.adId,
                new GdtSplashAd.GdtSplashListener(), this.fetchTimeout);
        // fetchAndShowIn loads the ad and renders it into the container itself; the callbacks
        // below report the outcome.
        this.splashAd.fetchAndShowIn(this.adContainer);
    }

    /**
     * 实现SplashADListener的内部类
     */
    final class GdtSplashListener implements SplashADListener {
        /**
         * Explicit handle to the enclosing splash, the same object GdtSplashAd.this refers to.
         */
        private GdtSplashAd outer = GdtSplashAd.this;

        @Override
        public final void onADExposure() {
            // Exposure is only counted through AdReporter; the caller's listener is not told of
            // it.
            if (this.outer.isReport) {
                AdReporter.reportShow(this.outer.activity, 1, 2, this.outer.adId);
            }
        }

        @Override
        public final void onADClicked() {
            // The click is forwarded to the caller first, then reported.
            if (this.outer.listener != null && this.outer.splashAd != null) {
                this.outer.listener.onClicked();
            }
            if(this.outer.isReport) {
                AdReporter.reportClick(this.outer.activity, 1, 2, this.outer.adId);
            }
        }

        @Override
        public final void onADDismissed() {
            if (this.outer.listener != null && this.outer.splashAd != null) {
                this.outer.listener.onDismissed();
            }
        }

        @Override
        public final void onNoAD(AdError adError) {
            // Code and message are joined with a comma into one logged exception, e.g. code 100
            // and message "x" become "100,x".
            AdLogger.logError("ad", "adsplash.onNoAD", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
            if(this.outer.isReport) {
                AdReporter.reportError(this.outer.activity, 1, 2, this.outer.adId, adError.getErrorMsg());
            }
            if (this.outer.listener != null) {
                // The SDK error becomes an ADError keeping both code and message.
                this.outer.listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }

        }

        @Override
        public final void onADPresent() {
            if(this.outer.isReport) {
                // Here, not in the empty onADLoaded, this class counts a load and signals success.
                AdReporter.reportLoaded(this.outer.activity, 1, 2, this.outer.adId);
            }

            if (this.outer.listener != null && this.outer.splashAd != null) {
                this.outer.listener.onSuccess();
            }

            // The skip view, given to SplashAD at construction, is only made visible once the ad
            // is presented.
            if (this.outer.skipContainer != null) {
                this.outer.skipContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onADTick(long millisUntilFinished) {
            // Countdown ticks are passed through unchanged as milliseconds remaining.
            if (this.outer.listener != null && this.outer.splashAd != null) {
                this.outer.listener.onTick(millisUntilFinished);
            }
        }

        /**
         * Loading is not acted on; onADPresent handles the displayed ad.
         */
        @Override
        public final void onADLoaded(long expireTimestamp) {
        }
    }

    /**
     * Repeats the second half of the constructor: re-reads the report flag and ad ID, clears the
     * container and starts a new fetch, without re-checking the preconditions.
     */
    private void loadAd() throws Exception {
        this.isReport = ADShow.isRt(this.activity);
        this.adId = this.slot.getAdId();
        if (this.adContainer != null && this.activity != null) {
            this.activity.runOnUiThread(new GdtRemoveViewsRunnable(this));
        }

        if (DensityUtil.isEmpty(this.adId) && this.listener != null) {
            this.listener.onError(new ADError(-1, "\u5f00\u5c4fID\u7a7a"));
            return;
        }
        this.splashAd = new SplashAD(this.activity, this.skipContainer, this.adId,
                new GdtSplashAd.GdtSplashListener(), this.fetchTimeout);
        this.splashAd.fetchAndShowIn(this.adContainer);
    }

    /**
     * Like loadAd but keeps the ad ID and report flag already stored, so it depends on the
     * constructor or loadAd having set them.
     */
    private void loadAdCached() {
        if (this.adContainer != null && this.activity != null) {
            this.activity.runOnUiThread(new GdtRemoveViewsRunnable(this));
        }

        if (DensityUtil.isEmpty(this.adId) && this.listener != null) {
            this.listener.onError(new ADError(-1, "\u5f00\u5c4fID\u7a7a"));
            return;
        }
        this.splashAd = new SplashAD(this.activity, this.skipContainer, this.adId,
                new GdtSplashAd.GdtSplashListener(), this.fetchTimeout);
        this.splashAd.fetchAndShowIn(this.adContainer);
    }

    /**
     * The constructor's two checks, reading fields instead of arguments; each failure notifies the
     * listener, logs under adsplash.precondition and throws.
     */
    private void validatePreconditions() throws Exception {
        if (!DensityUtil.isActivityRunning(this.activity)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception e = new Exception("Activity is not running");
            AdLogger.logError("ad", "adsplash.precondition", e);
            throw e;
        }

        if (this.adContainer == null) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "\u5e7f\u544a\u5bb9\u5668\u4e0d\u80fd\u4e3anull"));
            }
            Exception e = new Exception("\u5e7f\u544a\u5bb9\u5668\u4e0d\u80fd\u4e3anull");
            AdLogger.logError("ad", "adsplash.precondition", e);
            throw e;
        }
    }

    /**
     * Uses the slot's own app ID unless DensityUtil.isEmpty reports it empty, then asks the ADShow
     * singleton with arguments 2, target and 1.
     */
    private String resolveAppId() {
        if (DensityUtil.isEmpty(this.slot.getAppId())) {
            return ADShow.getInstance().getAppId(this.activity, 2, this.target, 1);
        } else {
            return this.slot.getAppId();
        }
    }
}
