/*
 * Wraps a TTAdSdk full-screen video as an ARewardNative: loadAd builds an AdSlot from the screen
 * and slot settings and requests one ad, and showAd plays it once. A failed request is retried
 * through a Handler that posts TtLoadRetryTask 20 seconds later, with loadCount shared between the
 * task and TtLoadListener, up to three requests per loadAd. On success the listener stores the ad
 * and attaches TtRewardInteractionListener and TtDownloadListener. The download listener keeps the
 * downloading flag that the interaction listener reads on clicks.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADRewardListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.ARewardNative;

import common.DensityUtil;

import java.util.Date;

public final class TtRewardNative extends ARewardNative {

    private boolean adLoaded;

    private long loadTime;

    String posId = "";

    /**
     * Number of the request in flight: loadAd sets 1, and each retry adds 1.
     */
    int loadCount = 1;

    /**
     * Bound to the Looper of the constructing thread, since no Looper is passed.
     */
    private Handler handler = new Handler();

    private long retryDelay = 20000;

    private int adNum = 1;

    /**
     * Slot orientation from AdSlotConfig. buildAdSlot acts only on 1 and 0, so -1 and other values
     * leave the screen-derived settings in place.
     */
    private int orientation = -1;

    /**
     * Package-private so TtRewardInteractionListener can read it; written only by
     * TtDownloadListener.
     */
    boolean downloading = false;

    /**
     * One shared instance, so removeCallbacks cancels the retry that was posted.
     */
    private Runnable retryTask = new TtLoadRetryTask(this);

    TTAdNative adNative;

    TTFullScreenVideoAd fullScreenAd;

    private TtRewardNative() {
    }

    public TtRewardNative(Activity activity, String target, ADRewardListener listener, AdSlotConfig slot)
            throws Exception {
        this.slot = slot;
        this.activity = activity;
        this.listener = listener;
        this.target = target;
        checkActivity();
        isReport = ADShow.isRt(activity);

        posId = slot.getAdId();
        orientation = slot.getOrientation();
        adNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
    }

    /**
     * Without an activity, only deep-link support and the ad count are set. Example: a landscape
     * screen reporting 2340x1080 gives px 1080, py 2340 and builder orientation 2. A slot
     * orientation of 1 then replaces this with 1080x1920 and orientation 1; a slot orientation of
     * 0 replaces it with 1920x1080 and orientation 2.
     */
    AdSlot buildAdSlot() {
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setAdCount(adNum);
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int orientation = activity.getResources().getConfiguration().orientation;

            int px;
            int py;
            // In landscape the width and height are swapped, so px and py come
            // out as in portrait; if the screen orientation is undefined they fall back to
            // 1080x1920.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                px = dm.heightPixels;
                py = dm.widthPixels;
                builder.setOrientation(2);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                px = dm.widthPixels;
                py = dm.heightPixels;
                builder.setOrientation(1);
            } else {
                // No builder orientation is set on this path unless the slot orientation supplies
                // one below.
                px = 1080;
                py = 1920;
            }

            // The slot's configured orientation overrides the screen's
            if (this.orientation == 1) {
                builder.setOrientation(1);
                px = 1080;
                py = 1920;
            } else if (this.orientation == 0) {
                builder.setOrientation(2);
                px = 1920;
                py = 1080;
            }

            builder
                    .setCodeId(posId)
                    .setImageAcceptedSize(px, py);
        }
        return builder.build();
    }


    /**
     * Shared precondition for the constructor and TtLoadRetryTask: notifies the listener with code
     * -1, then throws.
     */
    void checkActivity() throws Exception {
        if (!DensityUtil.isActivityRunning(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception exception = new Exception("Activity is not running");
            AdLogger.logError("ad", "adrewardnativeTT.precondition", exception);
            throw exception;
        }
    }

    final class TtLoadListener implements TTAdNative.FullScreenVideoAdListener {
        final TtRewardNative outer = TtRewardNative.this;

        @Override
        public void onError(int code, String message) {
            // Cleared first, so at most one retry is pending after any error.
            handler.removeCallbacks(retryTask);
            if (isReport) {
                AdReporter.reportError(activity, 2, 4, posId, message);
            }
            // Retry later until the third attempt has failed
            if (loadCount >= 3) {
                // Code 20001 is logged under the onNoAD tag; both branches then tell the listener.
                if (code == 20001) {
                    AdLogger.logError("ad", "adrewardnativeTT.onNoAD",
                            new Exception(code + "," + message));
                } else {
                    AdLogger.logError("ad", "adrewardnativeTT.onADError",
                            new Exception(code + "," + message));
                }
                if (listener != null) {
                    listener.onError(new ADError(code, message));
                }
            } else {
                // Trace: failures with loadCount 1 and 2 each post a retry 20000 ms later, and the
                // task raises the count each time. The failure at 3 reaches the listener, so there
                // are three requests in all.
                handler.postDelayed(retryTask, retryDelay);
            }
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
            fullScreenAd = ttFullScreenVideoAd;
            adLoaded = true;
            // Stops any pending retry from issuing another load over this one.
            handler.removeCallbacks(retryTask);
            loadTime = System.currentTimeMillis();
            if (isReport) {
                AdReporter.reportLoaded(activity, 2, 4, posId);
            }
            fullScreenAd.setFullScreenVideoAdInteractionListener(new TtRewardInteractionListener(this));
            fullScreenAd.setDownloadListener(new TtDownloadListener());
            // Success is reported only while an activity reference is held.
            if (listener != null && activity != null) {
                listener.onSuccess();
            }
        }

        /**
         * Caching completion is ignored; the ad counts as loaded from onFullScreenVideoAdLoad.
         */
        @Override
        public void onFullScreenVideoCached() {
        }
    }

    final class TtDownloadListener implements TTAppDownloadListener {
        private TtRewardNative outer = TtRewardNative.this;

        private TtDownloadListener() {
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!outer.downloading) {
                outer.downloading = true;
                DensityUtil.showToast(outer.activity, "下载中...");
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            DensityUtil.showToast(outer.activity, "下载失败");
            outer.downloading = false;
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            DensityUtil.showToast(outer.activity, "下载完成");
            outer.downloading = false;
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            DensityUtil.showToast(outer.activity, "下载暂停");
            outer.downloading = false;
        }

        @Override
        public void onIdle() {
            outer.downloading = false;
        }

        @Override
        public void onInstalled(String fileName, String appName) {

        }
    }

    /**
     * Returns loadTime plus 1,800,000 ms. It is null before a load succeeds, once loadAd restarts,
     * and after showAd has used the ad.
     */
    @Override
    public Date getExpireTimestamp() {
        if (adLoaded) {
            return new Date(loadTime + 30 * 60 * 1000);
        } else {
            return null;
        }
    }

    /**
     * A stopped activity only notifies the listener. Resetting loadCount and cancelling a pending
     * retry gives each call three fresh requests. This first request is reported here; later ones
     * are reported by TtLoadRetryTask.
     */
    @Override
    public void loadAd() {
        if (!DensityUtil.isActivityRunning(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }
        adLoaded = false;
        loadCount = 1;
        handler.removeCallbacks(retryTask);
        if (isReport) {
            AdReporter.reportRequest(activity, 2, 4, posId);
        }
        adNative.loadFullScreenVideoAd(buildAdSlot(), new TtLoadListener());
    }

    /**
     * Returns false without notifying the listener when the activity is stopped or nothing is
     * loaded.
     */
    @Override
    public boolean showAd() {
        if (!DensityUtil.isActivityRunning(activity)) {
            AdLogger.logError("ad", "adrewardnativeTT.show",
                    new Exception("Activity is not running"));
            return false;
        }
        if (!adLoaded || fullScreenAd == null) {
            return false;
        }
        fullScreenAd.showFullScreenVideoAd(activity);
        // A shown ad is used up: the next showAd waits for a new load.
        adLoaded = false;
        if (isReport) {
            AdReporter.reportShow(activity, 2, 4, posId);
        }

        return true;
    }

}
