/*
 * Wraps a KsAdSDK reward video as an ARewardNative: loadAd requests one ad, showAd plays it, and
 * results reach the ADRewardListener. A failed request is retried through a Handler that posts
 * KsLoadRetryTask 20 seconds later, up to three requests per loadAd, with loadCount shared between
 * the task and KsLoadListener. A successful load stores the ad, stamps loadTime and attaches
 * KsRewardNativeInteractionListener, which forwards playback events. A loaded ad counts as expired
 * 30 minutes after loading.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADRewardListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.ARewardNative;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import common.DensityUtil;

import java.util.Date;
import java.util.List;

public final class KsRewardNative extends ARewardNative {

    /**
     * Set only by a successful load and cleared by loadAd; gates showAd and getExpireTimestamp.
     */
    private boolean adLoaded;

    private long loadTime;

    /**
     * Package-private so KsLoadRetryTask can read it; both load paths pass it to Long.parseLong,
     * so it must hold a number.
     */
    String posId = "";

    /**
     * Number of the request in flight: loadAd sets 1, each retry adds 1, and a failure at 3 ends
     * retrying.
     */
    int loadCount = 1;

    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * this object.
     */
    private Handler handler = new Handler();

    private long retryDelay = 20000;

    int adNum = 1;

    private boolean downloading = false;

    /**
     * Kept as one instance so removeCallbacks can cancel a pending retry before another is posted.
     */
    private Runnable retryTask = new KsLoadRetryTask(this);

    KsLoadManager loadManager;

    private KsRewardVideoAd rewardVideoAd;

    private KsRewardNative() {
    }

    /**
     * checkActivity tells the listener and throws before any slot data is read. The reporting flag
     * is fixed here and gates every AdReporter call.
     */
    public KsRewardNative(Activity activity, String target, ADRewardListener listener, AdSlotConfig slot)
            throws Exception {
        this.slot = slot;
        this.activity = activity;
        this.listener = listener;
        this.target = target;
        checkActivity();
        isReport = ADShow.isRt(activity);

        posId = slot.getAdId();
        loadManager = KsAdSDK.getLoadManager();
    }

    /**
     * Shared precondition for the constructor and KsLoadRetryTask: the listener gets an error with
     * code -1, and the caller gets an exception.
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

    final class KsLoadListener implements KsLoadManager.RewardVideoAdListener {
        final KsRewardNative outer = KsRewardNative.this;

        @Override
        public void onError(int code, String message) {
            if (isReport) {
                AdReporter.reportError(activity, 2, 8, posId, message);
            }

            // Once an ad is loaded, an error is passed straight to the listener with no retry.
            if (adLoaded) {
                AdLogger.logError("ad", "adrewardnativeTT.onADError",
                        new Exception(code + "," + message));
                if (listener != null) {
                    listener.onError(new ADError(code, message));
                }
                return;
            }

            // Retry later until the third attempt has failed
            if (loadCount >= 3) {
                AdLogger.logError("ad", "adrewardnativeTT.onADError",
                        new Exception(code + "," + message));
                handler.removeCallbacks(retryTask);
                if (listener != null) {
                    listener.onError(new ADError(code, message));
                }
            } else {
                AdLogger.logDebug("ad", "adrewardnativeTT.onADError:" + code + "," + message);
                // Trace: the first request fails with loadCount 1, so a retry is posted 20000 ms
                // later. The task raises the count to 2, and after that fails, to 3. The third
                // failure takes the branch above and reports the error, three requests in all.
                // Removing first keeps at most one retry pending.
                handler.removeCallbacks(retryTask);
                handler.postDelayed(retryTask, retryDelay);
            }
        }

        /**
         * An empty result counts as a failed attempt, so it goes through onError and may be
         * retried.
         */
        @Override
        public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
            if (list == null || list.size() == 0) {
                this.onError(-1, "没有返回广告");
                return;
            }
            rewardVideoAd = list.get(0);
            // Cancels any retry still pending so it cannot start another load over this one.
            handler.removeCallbacks(retryTask);
            loadTime = System.currentTimeMillis();
            if (isReport) {
                AdReporter.reportLoaded(activity, 2, 8, posId);
            }
            rewardVideoAd.setRewardAdInteractionListener(new KsRewardNativeInteractionListener(this));
            downloading = false;
            adLoaded = true;
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    final class DownloadListener implements TTAppDownloadListener {
        private KsRewardNative outer = KsRewardNative.this;

        private DownloadListener() {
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
     * Returns loadTime plus 1,800,000 ms (30 minutes); null before a load succeeds or once loadAd
     * starts a new one.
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
     * Unlike checkActivity, a stopped activity only notifies the listener and does not throw.
     * Resetting loadCount and cancelling a pending retry gives each call a fresh budget of three
     * requests. Only this first request is reported here; the retries are reported by
     * KsLoadRetryTask.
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
            AdReporter.reportRequest(activity, 2, 8, posId);
        }

        KsScene scene = new KsScene.Builder(Long.parseLong(posId))
                .adNum(adNum)
                .build();
        loadManager.loadRewardVideoAd(scene, new KsLoadListener());
    }

    /**
     * Returns false without notifying the listener when the activity is stopped, nothing is
     * loaded, the ad is disabled, or expiry is under a second away. With loadTime T, that last
     * test refuses from T + 1,799,000 ms on. The adLoaded check ensures getExpireTimestamp is
     * non-null in the expiry test.
     */
    @Override
    public boolean showAd() {
        if (!DensityUtil.isActivityRunning(activity)) {
            AdLogger.logError("ad", "adrewardnativeTT.show",
                    new Exception("Activity is not running"));
            return false;
        }

        if (!adLoaded || rewardVideoAd == null) {
            return false;
        }

        // Not shown once disabled or within a second of expiry
        if (!rewardVideoAd.isAdEnable() || System.currentTimeMillis() >= getExpireTimestamp().getTime() - 1000) {
            return false;
        }

        // For an orientation other than landscape or portrait the config stays null and is passed
        // on as null.
        KsVideoPlayConfig videoPlayConfig = null;
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoPlayConfig = new KsVideoPlayConfig.Builder().showLandscape(true).build();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoPlayConfig = new KsVideoPlayConfig.Builder().showLandscape(false).build();
        }
        // Showing does not clear adLoaded, so the same ad can be offered again until it is
        // disabled or expires.
        rewardVideoAd.showRewardVideoAd(activity, videoPlayConfig);
        if (isReport) {
            AdReporter.reportShow(activity, 2, 8, posId);
        }

        return true;
    }


    /**
     * Same orientation handling as showAd, but without its activity, load or expiry checks and
     * without the show report.
     */
    private void showRewardVideo() {
        KsVideoPlayConfig videoPlayConfig = null;
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoPlayConfig = new KsVideoPlayConfig.Builder().showLandscape(true).build();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoPlayConfig = new KsVideoPlayConfig.Builder().showLandscape(false).build();
        }
        rewardVideoAd.showRewardVideoAd(activity, videoPlayConfig);
    }

}
