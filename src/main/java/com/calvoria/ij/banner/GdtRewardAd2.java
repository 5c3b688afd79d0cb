/*
 * Loads and shows one rewarded video through the com.qq.e RewardVideoAD and passes its callbacks
 * to the ADRewardListener, reporting request, load, show, click and error events under the codes 1
 * and 8 when isReport is set. The slot's ad id string holds one or more ids joined by "-". loadAd
 * starts with the first id, and a load error in GdtRewardListener moves straight on to the next
 * one. When the ids run out, RewardLoadRetryTask is posted after retryDelay and raises loadCount
 * before it reloads. Once loadCount reaches 3, the next load error goes to the listener.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADRewardListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.ARewardNative;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import common.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class GdtRewardAd2 extends ARewardNative {
    /**
     * Id of the current load attempt, also the id every report carries; an empty string means the
     * fallback list has no further id.
     */
    String currentId = "";
    private String adSlotId;
    private int pendingCount;
    RewardVideoAD rewardVideoAd;
    /**
     * Counts delayed retries, not id fallbacks: loadAd resets it to 1 and only RewardLoadRetryTask
     * raises it, so onError stops retrying once it reaches 3.
     */
    int loadCount = 1;
    private boolean loaded;
    /**
     * Ids parsed from the slot in fallback order, or null when the slot has no ad id.
     */
    private List rewardIds;
    private long loadedTime;
    private Handler handler = new Handler();
    private Runnable loadRetryTask = new RewardLoadRetryTask(this);
    /**
     * Wait in milliseconds, 20 seconds, before RewardLoadRetryTask runs.
     */
    private long retryDelay = 20000;

    private GdtRewardAd2() {
    }

    /**
     * Throws after sending onError to the listener when the activity is not running, so no
     * instance is returned for an inactive activity.
     */
    public GdtRewardAd2(Activity activity, String placementCode, ADRewardListener listener, AdSlotConfig slot) throws Exception {
        this.slot = slot;
        this.activity = activity;
        this.listener = listener;
        this.target = placementCode;
        if (!DensityUtil.isActivityRunning(this.activity)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception exception = new Exception("Activity is not running");
            AdLogger.logError("ad", "adrewardnative.precondition", exception);
            throw exception;
        }
        this.isReport = ADShow.isRt(activity);
    }

    @Override
    public final Date getExpireTimestamp() {
        // The SDK expiry is in the SystemClock.elapsedRealtime base, which is also what showAd
        // compares it against, so it is shifted to wall-clock time: with elapsedRealtime 100000
        // and an expiry of 160000, the result is now plus 60000 ms.
        if (this.loaded && this.rewardVideoAd != null) {
            return new Date(System.currentTimeMillis() + this.rewardVideoAd.getExpireTimestamp() - SystemClock.elapsedRealtime());
        }
        return null;
    }

    @Override
    public final void loadAd() {
        // Cancels a retry still queued from an earlier load so it cannot fire on top of this one.
        this.handler.removeCallbacks(this.loadRetryTask);
        if (!DensityUtil.isActivityRunning(this.activity)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
        } else {
            // A fresh load gets the full retry budget and starts again at the first id.
            this.loaded = false;
            this.loadCount = 1;
            this.handler.removeCallbacks(this.loadRetryTask);
            this.currentId = "";
            String gids = this.slot.getAdId();
            if (!TextUtils.isEmpty(gids)) {
                // For an ad id of a-b-c, the fallback order is a, then b, then c.
                String[] ids = gids.split("-");
                this.rewardIds = new ArrayList(Arrays.asList(ids));
                this.currentId = (String) this.rewardIds.get(0);
            } else {
                this.rewardIds = null;
                AdLogger.logError("ad", "激励视频广告ID空", new Exception("1->8-> null"));
            }
            // This first request uses the constructor without an app id; only the fallback in
            // onError passes resolveAppId.
            this.rewardVideoAd = new RewardVideoAD(this.activity, this.currentId, new GdtRewardListener());
            if (this.isReport) {
                AdReporter.reportRequest(this.activity, 1, 8, this.currentId);
            }
            this.rewardVideoAd.loadAD();
        }
    }

    @Override
    public final boolean showAd() {
        if (!DensityUtil.isActivityRunning(this.activity)) {
            AdLogger.logError("ad", "adrewardnative.show", new Exception("Activity is not running"));
            return false;
        } else if (!(!this.loaded || this.rewardVideoAd == null || this.rewardVideoAd.hasShown() || SystemClock.elapsedRealtime() >= this.rewardVideoAd.getExpireTimestamp() - 1000)) {
            this.rewardVideoAd.showAD();
            if (this.isReport) {
                AdReporter.reportShow(this.activity, 1, 8, this.currentId);
            }
            return true;
        }
        return false;
    }

    /**
     * Prefers the slot's app id and otherwise uses the one ADShow looks up for code 8 and this
     * placement.
     */
    private String resolveAppId() {
        if (DensityUtil.isEmpty(this.slot.getAppId())) {
            return ADShow.getInstance().getAppId(this.activity, 8, this.target, 1);
        }
        return this.slot.getAppId();
    }

    /**
     * Same precondition as the constructor: notifies the listener, logs, then throws.
     */
    private void checkActivity() throws Exception {
        if (!DensityUtil.isActivityRunning(this.activity)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception exception = new Exception("Activity is not running");
            AdLogger.logError("ad", "adrewardnative.precondition", exception);
            throw exception;
        }
    }

    /**
     * Moves currentId to the id after it in rewardIds, or to an empty string when it is the last
     * id, is not in the list, or the list is null: with a, b, c, the id b becomes c and c becomes
     * empty.
     */
    private void advanceId() {
        boolean isNext = false;
        String nextId = "";
        if (!TextUtils.isEmpty(this.currentId)) {
            int index = -1;
            if (this.rewardIds != null) {
                index = this.rewardIds.indexOf(this.currentId);
            }
            if (index >= 0 && index < this.rewardIds.size() - 1) {
                isNext = true;
            }
            if (isNext) {
                nextId = (String) this.rewardIds.get(index + 1);
            }
        }
        this.currentId = nextId;
    }

    /**
     * Parses the slot's ad ids the same way loadAd does and points currentId at the first one.
     */
    private void initIds() {
        this.currentId = "";
        String gids = this.slot.getAdId();
        if (!TextUtils.isEmpty(gids)) {
            this.rewardIds = new ArrayList(Arrays.asList(gids.split("-")));
            this.currentId = (String) this.rewardIds.get(0);
            return;
        }
        this.rewardIds = null;
        AdLogger.logError("ad", "激励视频广告ID空", new Exception("1->8-> null"));
    }

    /**
     * Each load request gets its own instance; owner gives it access to the enclosing ad's state.
     */
    final class GdtRewardListener implements RewardVideoADListener {
        private GdtRewardAd2 owner = GdtRewardAd2.this;

        @Override
        public final void onADLoad() {
            // Marks the ad showable and cancels any queued retry, since the load has succeeded.
            this.owner.loaded = true;
            this.owner.handler.removeCallbacks(this.owner.loadRetryTask);
            if (this.owner.isReport) {
                AdReporter.reportLoaded(this.owner.activity, 1, 8, this.owner.currentId);
            }
            if (this.owner.listener != null) {
                this.owner.listener.onSuccess();
            }
        }

        @Override
        public final void onVideoCached() {
        }

        @Override
        public final void onADShow() {
            AdLogger.logDebug("ad", "激励广告显示");
            if (this.owner.listener != null) {
                this.owner.listener.onVideoStart();
            }
        }

        @Override
        public final void onADExpose() {
            AdLogger.logDebug("ad", "激励广告曝光");
        }

        @Override
        public final void onReward() {
            AdLogger.logInfo("ad", "激励广告激励发放");
            if (this.owner.listener != null) {
                this.owner.listener.onReward();
            }
        }

        @Override
        public final void onADClick() {
            if (this.owner.isReport) {
                AdReporter.reportClick(this.owner.activity, 1, 8, this.owner.currentId);
            }
        }

        @Override
        public final void onVideoComplete() {
            AdLogger.logDebug("ad", "激励广告播放完成");
            if (this.owner.listener != null) {
                this.owner.listener.onVideoComplete();
            }
        }

        @Override
        public final void onADClose() {
            if (this.owner.listener != null) {
                this.owner.listener.onClose();
            }
        }

        @Override
        public final void onError(AdError adError) {
            if (this.owner.isReport) {
                AdReporter.reportError(this.owner.activity, 1, 8, this.owner.currentId, adError.getErrorMsg());
            }
            // Once loaded, an error comes from showing rather than loading, so it goes straight to
            // the listener with no retry.
            if (this.owner.loaded) {
                Exception exception;
                if (adError == null) {
                    exception = new Exception("曝光错误");
                } else {
                    exception = new Exception(adError.getErrorCode() + "," + adError.getErrorMsg());
                }
                AdLogger.logError("ad", "adrewardnative.onADError", exception);
                if (this.owner.listener != null) {
                    this.owner.listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                    return;
                }
                return;
            } else if (this.owner.loadCount < 3) {
                this.owner.advanceId();
                if (!TextUtils.isEmpty(this.owner.currentId)) {
                    this.owner.loaded = false;
                    this.owner.handler.removeCallbacks(this.owner.loadRetryTask);
                    AdLogger.logError("ad", "adrewardnative.onADError", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg() + " next:" + this.owner.currentId));
                    // A new RewardVideoAD is built for the next id with a fresh listener and
                    // replaces the old object, so a later retry reloads this one.
                    this.owner.rewardVideoAd = new RewardVideoAD(this.owner.activity, this.owner.resolveAppId(), this.owner.currentId, new GdtRewardListener());
                    if (this.owner.isReport) {
                        AdReporter.reportRequest(this.owner.activity, 1, 8, this.owner.currentId);
                    }
                    this.owner.rewardVideoAd.loadAD();
                    return;
                }
                this.owner.handler.removeCallbacks(this.owner.loadRetryTask);
                // No id is left, so one retry is queued after retryDelay and currentId returns to
                // the first id, which lets the next error start the fallback again from the head
                // of the list.
                this.owner.handler.postDelayed(this.owner.loadRetryTask, this.owner.retryDelay);
                if (this.owner.rewardIds != null && this.owner.rewardIds.size() > 0) {
                    this.owner.currentId = (String) this.owner.rewardIds.get(0);
                    return;
                }
                return;
            } else {
                // Retry budget spent: cancel any queued retry and hand the error to the listener.
                AdLogger.logError("ad", "adrewardnative.onADError", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
                this.owner.handler.removeCallbacks(this.owner.loadRetryTask);
                if (this.owner.listener != null) {
                    this.owner.listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                    return;
                }
                return;
            }
        }
    }
}
