/*
 * Builds a splash screen from a self-rendered native ad. The constructor checks that the activity
 * runs and the container exists, creates a NativeUnifiedAD bound to a NativeSplashLoadListener and
 * requests three ads. That listener stores the first non-video ad in nativeAd and posts a runnable
 * to the main looper. renderAd then places an AdNativeSplash inside a NativeAdContainer, binds the
 * ad for click tracking and attaches eventListener. The package-private fields let those helper
 * classes read and write this state.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ad.view.AdNativeSplash;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ADSplashListener;
import com.calvoria.ij.api.ads.ASplash;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import common.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生自渲染开屏广告
 */
public final class NativeSplashAd extends ASplash {
    /**
     * SDK loader, replaced by each load method together with a fresh load listener.
     */
    private NativeUnifiedAD nativeAdLoader;
    private int unusedCount;
    /**
     * Chosen ad, written by NativeSplashLoadListener and read by renderAd; stays null until a
     * non-video ad arrives.
     */
    NativeUnifiedADData nativeAd = null;
    /**
     * Slot ID used for the loader and for every AdReporter call in the helper listeners.
     */
    String adId = "";
    /**
     * One event listener instance, attached to whichever ad renderAd binds.
     */
    NativeADEventListener eventListener = new NativeSplashEventListener(this);

    /**
     * 内部构造方法
     */
    private NativeSplashAd() {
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
    public NativeSplashAd(Activity activity, ViewGroup container, View skipView, int timeout, boolean isStretch, String target,
                          ADSplashListener listener, AdSlotConfig slot) throws Exception {
        this.slot = slot;
        this.activity = activity;
        this.adContainer = container;
        this.skipContainer = skipView;
        this.target = target;
        this.listener = listener;
        this.isStretch = isStretch;

        // The checks run before the slot is read.
        this.validatePreconditions();

        this.isReport = ADShow.isRt(this.activity);
        this.adId = this.slot.getAdId();
        this.validatePreconditions();

        // The load listener holds this instance and fills nativeAd when ads arrive.
        this.nativeAdLoader = new NativeUnifiedAD(this.activity, this.adId, new NativeSplashLoadListener(this));
        if (this.nativeAdLoader == null) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "\u6ca1\u6709\u539f\u751f\u81ea\u6e32\u67d3"));
            }
        } else {
            if (this.isReport) {
                // A request is reported before loading starts, with the same 1 and 9 the other
                // reports for this class use.
                AdReporter.reportRequest(this.activity, 1, 9, this.adId);
            }

            // Three ads are requested so the load listener can skip video ones and take the first
            // other ad.
            this.nativeAdLoader.loadData(3);
        }

    }

    /**
     * Same as the second half of the constructor: refresh the report flag and slot ID, re-check,
     * then request three ads.
     */
    private void loadAd() throws Exception {
        this.isReport = ADShow.isRt(this.activity);
        this.adId = this.slot.getAdId();
        this.validatePreconditions();

        this.nativeAdLoader = new NativeUnifiedAD(this.activity, this.adId, new NativeSplashLoadListener(this));
        if (this.nativeAdLoader == null) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "\u6ca1\u6709\u539f\u751f\u81ea\u6e32\u67d3"));
            }
        } else {
            if (this.isReport) {
                AdReporter.reportRequest(this.activity, 1, 9, this.adId);
            }

            this.nativeAdLoader.loadData(3);
        }

    }

    /**
     * Like loadAd but reuses the ad ID and report flag already stored.
     */
    private void loadAdCached() throws Exception {
        this.validatePreconditions();

        this.nativeAdLoader = new NativeUnifiedAD(this.activity, this.adId, new NativeSplashLoadListener(this));
        if (this.nativeAdLoader == null) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "\u6ca1\u6709\u539f\u751f\u81ea\u6e32\u67d3"));
            }
        } else {
            if (this.isReport) {
                AdReporter.reportRequest(this.activity, 1, 9, this.adId);
            }

            this.nativeAdLoader.loadData(3);
        }

    }

    /**
     * Needs nativeAd set and adContainer non-null, since both are dereferenced below, and must run
     * on the UI thread because it builds and adds views.
     */
    void renderAd() {
        if (this.adContainer != null) {
            this.adContainer.removeAllViews();
        }

        // The NativeAdContainer wraps the splash view so bindAdToView can attach the SDK to it.
        NativeAdContainer nativeContainer = new NativeAdContainer(this.activity);
        AdNativeSplash splashView = new AdNativeSplash(this.activity);
        this.adContainer.addView(nativeContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The splash view gets the stretch flag, the skip view and the caller's listener directly.
        splashView.setImageScaleType(this.isStretch);
        splashView.setSkipView(this.skipContainer);
        splashView.setListener(this.listener);
        // The single image URL wins; otherwise the first entry of the image list is used, and with
        // neither the view gets no image.
        if (!DensityUtil.isEmpty(this.nativeAd.getImgUrl())) {
            splashView.setImage(this.nativeAd.getImgUrl());
        } else if (this.nativeAd.getImgList() != null && this.nativeAd.getImgList().size() > 0) {
            splashView.setImage(this.nativeAd.getImgList().get(0));
        }

        // Only the splash view is registered as clickable, so a click anywhere on it counts for
        // the ad.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(splashView);
        nativeContainer.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Binding happens after splashView is inside nativeContainer.
        this.nativeAd.bindAdToView(this.activity, nativeContainer, null, clickableViews);
        // Exposure, click and error events for the bound ad go to NativeSplashEventListener.
        this.nativeAd.setNativeAdEventListener(this.eventListener);
        // Success is signalled once rendering is set up, not on exposure.
        if (this.listener != null && this.activity != null) {
            this.listener.onSuccess();
        }

    }

    /**
     * Each failed check notifies the listener, logs under adsplash.precondition and throws.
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

        if (adContainer == null) {
            if (listener != null) {
                listener.onError(new ADError(-1, "\u5e7f\u544a\u5bb9\u5668\u4e0d\u80fd\u4e3anull"));
            }
            Exception e = new Exception("\u5e7f\u544a\u5bb9\u5668\u4e0d\u80fd\u4e3anull");
            AdLogger.logError("ad", "adsplash.precondition", e);
            throw e;
        }
    }

    /**
     * Falls back to the ADShow singleton's app ID, with arguments 9, target and 1, when the slot's
     * own is empty.
     */
    private String resolveAppId() {
        if (DensityUtil.isEmpty(this.slot.getAppId())) {
            return ADShow.getInstance().getAppId(this.activity, 9, this.target, 1);
        } else {
            return this.slot.getAppId();
        }
    }
}
