/*
 * Loads and shows a rewarded video through RewardVideoAD, trying each ad ID from the slot in turn.
 * parseAdIds splits the slot's ID string into an ordered list and starts at the first ID.
 * loadNewAd then builds a fresh RewardVideoAD for currentAdId and starts the load. The inner
 * listener shows the ad on load when autoShow is set, and otherwise leaves it for showAd. On a
 * failed load the listener asks nextAdId for the following ID and loads again, so one request can
 * walk the whole list before the ADRewardListener hears of the error. adLoaded and rewardAd are
 * shared by the callbacks, loadAd, showAd and getExpireTimestamp.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADRewardListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.AReward;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import common.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class GdtRewardAd extends AReward {
    private boolean adLoaded;
    private boolean rewarded;
    /**
     * Stays empty until parseAdIds runs, so an instance built with loadAndShow false has no ID
     * before loadAd.
     */
    private String currentAdId = "";
    /**
     * Ordered fallback IDs from the slot, or null when the slot ID is empty.
     */
    private List adIds;
    private RewardVideoAD rewardAd;

    private GdtRewardAd() {
    }

    public GdtRewardAd(Activity activity, boolean loadAndShow, String placementId, ADRewardListener
            adRewardListener,
                       AdSlotConfig adSlotConfig)
            throws Exception {
        slot = adSlotConfig;
        this.activity = activity;
        listener = adRewardListener;
        autoShow = loadAndShow;
        target = placementId;
        // Throws, after notifying the listener, only when the activity is not running; an empty
        // slot ID is reported but construction continues.
        checkPrecondition();
        isReport = ADShow.isRt(activity);
        if (autoShow) {
            parseAdIds();
            loadNewAd();
        }
    }

    private void loadNewAd() {
        rewardAd = new RewardVideoAD(activity, currentAdId,
                new GdtRewardListener());
        // Cleared before loadAD so showAd and getExpireTimestamp ignore the previous ad while this
        // one loads.
        adLoaded = false;
        if (isReport) {
            AdReporter.reportRequest(activity, 1,
                    8,
                    currentAdId);
        }
        rewardAd.loadAD();
    }

    private void reportError(String errMsg) {
        if (isReport) {
            AdReporter.reportError(
                    activity, 1, 8, currentAdId, errMsg);
        }
    }

    private void reportRequest() {
        if (isReport) {
            AdReporter.reportRequest(
                    activity, 1, 8, currentAdId);
        }
    }

    private void reportPlay() {
        if (isReport) {
            if (isReport) {
                AdReporter.reportShow(
                        activity, 1, 8, currentAdId);
            }
        }
    }

    private void checkPrecondition() throws Exception {
        if (!DensityUtil.isActivityRunning(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception err = new Exception("Activity is not running");
            AdLogger.logError("ad", "adreward.precondition", err);
            throw err;
        }
        String adId = slot.getAdId();
        if (adId == null || adId.length() == 0) {
            AdLogger.logInfo("ad", "激励广告ID空");
            if (listener != null) {
                listener.onError(new ADError(-1, "激励广告ID空"));
            }
        }
    }

    /**
     * Returns the ID after currentAdId, or an empty string when there is none. With adIds [111,
     * 222, 333], current 222 has index 1, which is below size-1 = 2, so 333 is returned. Current
     * 333 has index 2, so the chain ends with an empty string, and an ID missing from the list
     * also gives empty.
     */
    private String nextAdId() {
        if (!TextUtils.isEmpty(currentAdId) && adIds != null) {
            int i = adIds.indexOf(currentAdId);
            if (i >= 0 && i < adIds.size() - 1) {
                return (String) adIds.get(i + 1);
            }
        }
        return "";
    }

    /**
     * Restarts the fallback chain at the first ID on every call, so each loadAd begins from the
     * top of the list. The slot string "111-222-333" becomes [111, 222, 333] with currentAdId 111.
     */
    private void parseAdIds() {
        currentAdId = "";
        String joinedIds = slot.getAdId();
        if (!TextUtils.isEmpty(joinedIds)) {
            String[] ids = joinedIds.split("-");
            // 不可变容器转为可变容器
            adIds = new ArrayList(Arrays.asList(ids));
            currentAdId = (String) adIds.get(0);
        } else {
            adIds = null;
            AdLogger.logError("ad", "激励视频广告ID空", new Exception("1->8-> null"));
        }
    }

    private String resolveAppId() {
        if (DensityUtil.isEmpty(slot.getAppId())) {
            return ADShow.getInstance().getAppId(activity, 8, target, 1);
        }
        return slot.getAppId();
    }

    final class GdtRewardListener implements RewardVideoADListener {
        private GdtRewardAd outer = GdtRewardAd.this;

        GdtRewardListener() {
        }

        @Override
        public final void onADLoad() {
            adLoaded = true;
            if (isReport) {
                AdReporter.reportLoaded(activity, 1,
                        8, currentAdId);
            }
            // The ad is shown right away only for load-and-show requests and otherwise waits for
            // showAd; onSuccess follows in both cases.
            if (autoShow && rewardAd != null && activity != null) {
                rewardAd.showAD();
                reportPlay();
            }
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public final void onVideoCached() {
        }

        @Override
        public final void onADShow() {
            AdLogger.logDebug("ad", "激励广告显示");
            if (listener != null) {
                listener.onVideoStart();
            }
        }

        @Override
        public final void onADExpose() {
            AdLogger.logDebug("ad", "激励广告曝光");
        }

        @Override
        public final void onReward() {
            AdLogger.logInfo("ad", "激励广告激励发放");
            if (rewardAd != null && activity != null && listener != null) {
                listener.onReward();
            }
        }

        @Override
        public final void onADClick() {
            if (isReport) {
                AdReporter.reportClick(activity, 1,
                        8, currentAdId);
            }
        }

        @Override
        public final void onVideoComplete() {
            AdLogger.logDebug("ad", "激励广告播放完成");
            if (listener != null) {
                listener.onVideoComplete();
            }
        }

        @Override
        public final void onADClose() {
            if (rewardAd != null && activity != null && listener != null) {
                listener.onClose();
            }
        }

        @Override
        public final void onError(AdError adError) {
            // The fallback ID is fetched before deciding what to do. An empty result means the
            // list is used up, so the error goes to the listener. Otherwise the failure is only
            // logged and reported, and the next ID is loaded. With [111, 222], a failure on 111
            // loads 222, and a second failure on 222 reaches the listener.
            String id = nextAdId();
            if (TextUtils.isEmpty(id)) {
                AdLogger.logError("ad", "adreward.onADError", adError == null ? new Exception("曝光错误") :
                        new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
                reportError(adError.getErrorMsg());
                if (rewardAd != null && activity != null && listener != null) {
                    listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                }
            } else {
                AdLogger.logError("ad", "adreward.onADError", adError == null ? new Exception("曝光错误,next:" +
                        currentAdId) :
                        new Exception(adError.getErrorCode() + "," + adError.getErrorMsg() + ",next:" + currentAdId));
                reportError(adError.getErrorMsg());
                currentAdId = id;
                loadNewAd();
            }
        }
    }

    @Override
    public final Date getExpireTimestamp() {
        // Treats the SDK expiry as an elapsedRealtime value and converts it to wall-clock time by
        // adding the remaining interval to now. With wall time 1,000,000 ms, elapsedRealtime
        // 50,000 and expiry 80,000, the result is 1,030,000.
        if (rewardAd != null && adLoaded) {
            return new Date(System.currentTimeMillis() + rewardAd.getExpireTimestamp() - SystemClock
                    .elapsedRealtime());
        } else {
            return null;
        }
    }

    @Override
    public final void loadAd() {
        loadAd(autoShow);
    }

    @Override
    public final void loadAd(boolean autoShow) {
        this.autoShow = autoShow;
        if (!DensityUtil.isActivityRunning(activity)) {
            reportError("Activity is not running");
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }
        // A cached ad is reused only if it has loaded, has not been shown and has more than one
        // second left. With expiry 80,000 and elapsedRealtime 79,500, 79,500 is not below 79,000,
        // so a new chain starts.
        if (adLoaded && rewardAd != null && !rewardAd.hasShown()) {
            if (SystemClock.elapsedRealtime() < rewardAd.getExpireTimestamp() - 1000L) {
                if (autoShow) {
                    rewardAd.showAD();
                    reportPlay();
                }
                // Returns without a new request even when autoShow is false, leaving the ready ad
                // for showAd.
                return;
            } else {
                parseAdIds();
                loadNewAd();
            }
        } else {
            parseAdIds();
            loadNewAd();
        }
    }

    @Override
    public final boolean showAd() {
        if (!DensityUtil.isActivityRunning(activity)) {
            AdLogger.logError("ad", "adreward.show", new Exception(
                    "Activity is not running"));
            reportError("show -> Activity is not running");
            return false;
        } else if (rewardAd != null && adLoaded && !rewardAd.hasShown() && SystemClock.elapsedRealtime() < rewardAd
                .getExpireTimestamp() - 1000L) {
            rewardAd.showAD();
            reportPlay();
            return true;
        } else {
            return false;
        }
    }
}
