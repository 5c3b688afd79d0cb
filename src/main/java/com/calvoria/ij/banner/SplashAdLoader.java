package com.calvoria.ij.banner;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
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

/** TT standard splash ad: the SDK's splash view is shown in the app's container. */
public final class SplashAdLoader extends ASplash {
    TTSplashAd splashAd;
    private TTAdNative adNative;
    /**
     * 0 becomes 3000 in the constructor; any other value, negatives included, reaches the SDK
     * unchanged.
     */
    private int timeout = 0;
    /** Set while a download ad's app is downloading; read by a click. */
    boolean downloading = false;
    /**
     * Empty until the constructor reads the slot. Reports and SDK errors carry this value.
     */
    String codeId = "";

    /**
     * @param skipView the app's skip control, may be null
     * @param timeout  the load timeout in ms; 0 means 3000
     * @throws Exception when a precondition fails, after the listener has heard of it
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
        // isReport is set only after the checks, so precondition failures are never reported.
        isReport = ADShow.isRt(this.activity);
        adNative = TTAdSdk.getAdManager().createAdNative(this.activity);
        // slot is first read here, after the checks; a null slot throws at this point.
        codeId = this.slot.getAdId();
        // The splash image is asked for at the screen's size; a blank code id is answered by the
        // SDK's onError.
        DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true)
                .setImageAcceptedSize(dm.widthPixels, dm.heightPixels).build();
        if (isReport) { AdReporter.reportRequest(this.activity, 2, 2, codeId); }
        // The load listener is an inner class of this loader, so its callbacks read this loader's
        // current fields.
        adNative.loadSplashAd(adSlot, new SplashAdLoadListener(), this.timeout);
    }

    /**
     * Checks that the activity is running, the container is set and APPID1 is not empty.
     */
    private void checkPreconditions() throws Exception {
        // Each failed check tells the listener first and then throws, so the caller sees both.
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
        // APPID1 comes from the default shared preferences; a missing key reads as empty. Unlike
        // the two checks above, this one does not log.
        if (DensityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID1", ""))) {
            if (listener != null) {
                listener.onError(new ADError(-1, "网盟AppId空"));
            }
            throw new Exception("网盟AppId空");
        }
    }

    final class SplashAdLoadListener implements TTAdNative.SplashAdListener {
        /**
         * All callbacks go through this reference to the enclosing loader.
         */
        final SplashAdLoader owner = SplashAdLoader.this;

        @Override
        public final void onError(int code, String message) {
            AdLogger.logError("ad", "adsplashTT.onError", new Exception(code + "," + message));
            if (owner.isReport) { AdReporter.reportError(owner.activity, 2, 2, owner.codeId, message); }
            // The SDK's code and message are passed to the listener unchanged.
            if (owner.listener != null) { owner.listener.onError(new ADError(code, message)); }
        }

        @Override
        public final void onSplashAdLoad(TTSplashAd ad) {
            // The splash view replaces whatever the container held; onSuccess follows from onAdShow.
            owner.splashAd = ad;
            if (owner.isReport) { AdReporter.reportLoaded(owner.activity, 2, 2, owner.codeId); }
            ad.setSplashInteractionListener(new SplashInteractionListener(this));
            // Only download-type ads get a download listener, so downloading stays false for
            // others.
            if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) { ad.setDownloadListener(owner.new SplashDownloadListener()); }
            owner.adContainer.removeAllViews();
            owner.adContainer.addView(ad.getSplashView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Keeps the downloading flag that a click reads. */
    final class SplashDownloadListener implements TTAppDownloadListener {
        /**
         * Only onDownloadActive sets the flag; failed, finished, paused and idle all clear it.
         */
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

        /**
         * Installation leaves the flag as it was.
         */
        @Override
        public final void onInstalled(String fileName, String appName) { }
    }
}
