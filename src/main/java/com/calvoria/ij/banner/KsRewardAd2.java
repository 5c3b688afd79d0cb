/*
 * Loads and shows a Kuaishou full-screen video as a rewarded ad for one slot id, passing results
 * to the ADRewardListener and reporting events under the codes 2 and 4 when isReport is set.
 * loadAd makes the first request. KsLoadListener then either stores the ad and reports success, or
 * posts KsFullScreenLoadRetryTask after retryDelay, which raises loadCount before each reload.
 * Three load attempts are made in all, since an error with loadCount at 3 goes to the listener.
 * After a load, KsFullScreenInteractionListener handles playback events, and the ad counts as
 * expiring 30 minutes after it loaded.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;

import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADRewardListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.ARewardNative;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import common.DensityUtil;

import java.util.Date;
import java.util.List;

public final class KsRewardAd2 extends ARewardNative {
    /**
     * Slot id used for every request and report; it must parse as a long.
     */
    String posId = "";
    /**
     * Starts at 1 for the loadAd request; only the retry task raises it.
     */
    int loadCount = 1;
    KsLoadManager loadManager;
    private KsFullScreenVideoAd fullScreenAd;
    private boolean loaded;
    private int unusedCount;
    private int pendingCount;
    private Handler handler = new Handler();
    private long loadedTime;
    private Runnable loadRetryTask = new KsFullScreenLoadRetryTask(this);
    private long retryDelay = 20000;

    private KsRewardAd2() {
    }

    /**
     * checkActivity runs before the SDK is touched, so an inactive activity throws here after the
     * listener has received onError.
     */
    public KsRewardAd2(Activity activity, String placementCode, ADRewardListener listener, AdSlotConfig slot) throws Exception {
        this.slot = slot;
        this.activity = activity;
        this.listener = listener;
        this.target = placementCode;
        checkActivity();
        this.isReport = ADShow.isRt(activity);
        this.posId = slot.getAdId();
        this.loadManager = KsAdSDK.getLoadManager();
    }

    @Override
    public final Date getExpireTimestamp() {
        if (this.loaded) {
            // Expiry is fixed at 1800000 ms after loadedTime, so an ad loaded at time t expires at
            // t plus 30 minutes.
            return new Date(this.loadedTime + 1800000);
        }
        return null;
    }

    @Override
    public final void loadAd() {
        if (!DensityUtil.isActivityRunning(this.activity)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }
        this.loaded = false;
        this.loadCount = 1;
        // Drops a retry queued by an earlier load so it does not run alongside this one.
        this.handler.removeCallbacks(this.loadRetryTask);
        if (this.isReport) {
            AdReporter.reportRequest(this.activity, 2, 4, this.posId);
        }
        // Each request gets its own KsLoadListener; a non-numeric posId makes parseLong throw out
        // of loadAd.
        this.loadManager.loadFullScreenVideoAd(new KsScene.Builder(Long.parseLong(this.posId)).build(), new KsLoadListener());
    }

    @Override
    public final boolean showAd() {
        if (!DensityUtil.isActivityRunning(this.activity)) {
            AdLogger.logError("ad", "adrewardnativeKS.show", new Exception("Activity is not running"));
            return false;
        } else if (!this.loaded || this.fullScreenAd == null || !this.fullScreenAd.isAdEnable()) {
            return false;
        } else {
            KsVideoPlayConfig config = null;
            // Any orientation other than landscape or portrait passes a null config.
            int orientation = this.activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                config = new KsVideoPlayConfig.Builder().showLandscape(true).build();
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                config = new KsVideoPlayConfig.Builder().showLandscape(false).build();
            }
            this.fullScreenAd.showFullScreenVideoAd(this.activity, config);
            if (this.isReport) {
                AdReporter.reportShow(this.activity, 2, 4, this.posId);
            }
            return true;
        }
    }

    /**
     * Package-private so KsFullScreenLoadRetryTask can call it; it notifies the listener, logs and
     * throws when the activity is not running.
     */
    final void checkActivity() throws Exception {
        if (!DensityUtil.isActivityRunning(this.activity)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception exception = new Exception("Activity is not running");
            AdLogger.logError("ad", "adrewardnativeKS.precondition", exception);
            throw exception;
        }
    }

    /**
     * Same orientation choice and display as showAd, without the loaded checks or the show report.
     */
    private void showWithOrientation() {
        KsVideoPlayConfig config = null;
        int orientation = this.activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            config = new KsVideoPlayConfig.Builder().showLandscape(true).build();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            config = new KsVideoPlayConfig.Builder().showLandscape(false).build();
        }
        this.fullScreenAd.showFullScreenVideoAd(this.activity, config);
    }

    /**
     * Receives one load result; outer lets KsFullScreenInteractionListener reach this ad's
     * listener and state.
     */
    final class KsLoadListener implements KsLoadManager.FullScreenVideoAdListener {
        final KsRewardAd2 outer = KsRewardAd2.this;

        @Override
        public final void onError(int code, String desc) {
            Exception exception;
            String logPosition;
            // Any queued retry is cancelled first, so at most one retry is pending after this
            // error.
            KsRewardAd2.this.handler.removeCallbacks(KsRewardAd2.this.loadRetryTask);
            if (this.outer.isReport) {
                AdReporter.reportError(this.outer.activity, 2, 4, this.outer.posId, desc);
            }
            // Errors at loadCount 1 and 2 queue another attempt and an error at 3 is final, so
            // loadAd loads at 1, the retries load at 2 and 3, and then the error is reported.
            if (this.outer.loadCount < 3) {
                KsRewardAd2.this.handler.postDelayed(KsRewardAd2.this.loadRetryTask, KsRewardAd2.this.retryDelay);
                return;
            }
            // Code 20001 only changes the log position; the exception and the listener error are
            // the same in both branches.
            if (code == 20001) {
                exception = new Exception(code + "," + desc);
                logPosition = "adrewardnativeKS.onNoAD";
            } else {
                exception = new Exception(code + "," + desc);
                logPosition = "adrewardnativeKS.onADError";
            }
            AdLogger.logError("ad", logPosition, exception);
            if (this.outer.listener != null) {
                this.outer.listener.onError(new ADError(code, desc));
            }
        }

        @Override
        public final void onFullScreenVideoAdLoad(List adInfoList) {
            // An empty result goes through onError with code -1, so it uses the same retry budget
            // as a load error.
            if (adInfoList == null || adInfoList.size() == 0) {
                onError(-1, "没有返回广告");
                return;
            }
            this.outer.fullScreenAd = (KsFullScreenVideoAd) adInfoList.get(0);
            this.outer.loaded = true;
            this.outer.handler.removeCallbacks(KsRewardAd2.this.loadRetryTask);
            // Wall-clock load time, the base that getExpireTimestamp adds to.
            this.outer.loadedTime = System.currentTimeMillis();
            if (this.outer.isReport) {
                AdReporter.reportLoaded(this.outer.activity, 2, 4, this.outer.posId);
            }
            if (this.outer.listener != null && this.outer.activity != null) {
                this.outer.listener.onSuccess();
            }
            // Playback events are wired up only here, after onSuccess has been delivered.
            this.outer.fullScreenAd.setFullScreenVideoAdInteractionListener(new KsFullScreenInteractionListener(this));
        }
    }
}
