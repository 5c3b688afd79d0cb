/*
 * Requests a single rewarded video for the slot's ad ID through the KsAdSDK load manager. The ad
 * is shown either straight after loading or on a later showAd. requestAd builds a KsScene from the
 * numeric ID. KsRewardLoadListener keeps the first returned ad, stamps loadTime and attaches
 * KsRewardAdInteractionListener for playback events. loadTime gives a fixed 30-minute lifetime,
 * which loadAd and showAd check before reusing a cached ad, and showVideo clears adLoaded so each
 * ad plays once.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADRewardListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.AReward;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import common.DensityUtil;

import java.util.Date;
import java.util.List;

/**
 * 快手激励视频
 */
public final class KsRewardAd extends AReward {
    /**
     * Package-private so KsRewardAdInteractionListener can read it for click reports; the whole
     * slot string is used as one ID.
     */
    String adId;
    private int adCount;
    private long loadTime;
    private boolean adLoaded;
    private KsRewardVideoAd rewardAd;
    private KsLoadManager loadManager;

    private KsRewardAd() {
        adId = "";
        adCount = 1;
    }

    public KsRewardAd(Activity activity, boolean loadAndShow,
                      String placementId, ADRewardListener adRewardListener, AdSlotConfig adSlotConfig)
            throws Exception {
        adId = "";
        adCount = 1;
        slot = adSlotConfig;
        this.activity = activity;
        listener = adRewardListener;
        autoShow = loadAndShow;
        target = placementId;
        adId = slot.getAdId();
        // An empty ID reaches the listener here, and again from requestAd, which then requests
        // nothing.
        checkPrecondition();
        // Fetched once here. loadAd treats a null manager like an inactive activity and reports an
        // error instead of requesting.
        loadManager = KsAdSDK.getLoadManager();
        isReport = ADShow.isRt(activity);
        if (autoShow) {
            requestAd();
        }
    }

    private void requestAd() {
        // Cleared first so a previously loaded ad is not reused while the new request is pending.
        adLoaded = false;
        if (DensityUtil.isEmpty(adId)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "激励广告ID空"));
            }
            return;
        }
        if (isReport) {
            AdReporter.reportRequest(activity, 5,
                    8, adId);
        }
        // Long.parseLong throws NumberFormatException for a non-numeric adId. adCount stays 1, so
        // one ad is requested.
        KsScene scene = (new KsScene.Builder(Long.parseLong
                (adId))).adNum(adCount).build();
        // Each request gets a fresh load listener, whose outer reference the interaction listener
        // later uses.
        loadManager.loadRewardVideoAd(scene, new KsRewardLoadListener());
    }

    /**
     * Not private because KsRewardAdInteractionListener reports playback failures through it.
     */
    final void reportError(String errMsg) {
        if (isReport) {
            AdReporter.reportError(activity, 5,
                    8,
                    adId, errMsg);
        }
    }

    private void reportRequest() {
        if (isReport) {
            AdReporter.reportRequest(activity, 5,
                    8, adId);
        }
    }

    void reportPlay() {
        if (isReport) {
            AdReporter.reportShow(activity, 5,
                    8, adId);
        }
    }

    private void checkPrecondition() throws Exception {
        if (!DensityUtil.isActivityRunning(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception err = new Exception("Activity is not running");
            AdLogger.logError("ad", "adrewardKS.precondition", err);
            throw err;
        }
        if (adId == null || adId.length() == 0) {
            AdLogger.logInfo("ad", "激励广告ID空");
            if (listener != null) {
                listener.onError(new ADError(-1, "激励广告ID空"));
            }
        }
    }

    final class KsRewardLoadListener implements KsLoadManager.RewardVideoAdListener {
        final KsRewardAd outer = KsRewardAd.this;

        private KsRewardLoadListener() {
        }

        @Override
        public final void onError(int code, String message) {
            AdLogger.logError("ad", "adrewardKS.onADError",
                    new Exception(code + "," + message));
            reportError(message);
            // Load errors reach the listener only while an activity is set, but they are logged
            // and reported regardless.
            if (activity != null && listener != null) {
                listener.onError(new ADError(code, message));
            }
        }

        @Override
        public final void onRewardVideoAdLoad(List list) {
            // Only the first ad of the list is kept. A null or empty list goes to the listener as
            // an error and is neither logged nor reported.
            if (list != null && list.size() != 0) {
                loadTime = System.currentTimeMillis();
                rewardAd = (KsRewardVideoAd) list.get(0);
                if (isReport) {
                    AdReporter.reportLoaded(activity, 5,
                            8, adId);
                }
                rewardAd.setRewardAdInteractionListener(new KsRewardAdInteractionListener
                        (this));
                // Set after the interaction listener is attached, so a ready ad already has its
                // playback callbacks.
                adLoaded = true;
                if (autoShow) {
                    // When the ad is not yet enabled, onSuccess is not sent here; instead a
                    // KsDelayedShowTask is posted to the main looper to run after 1000 ms.
                    if (rewardAd.isAdEnable()) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        showVideo();
                        reportPlay();
                    } else {
                        (new Handler(Looper.getMainLooper())).postDelayed(new KsDelayedShowTask
                                (this), 1000L);
                    }
                } else if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                if (listener != null) {
                    listener.onError(new ADError(-1, "没有返回广告"));
                }

            }
        }
    }

    void showVideo() {
        int orientation = activity.getResources().getConfiguration()
                .orientation;
        KsVideoPlayConfig config;
        // Any orientation other than landscape or portrait passes a null config.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            config = (new KsVideoPlayConfig.Builder
                    ()).showLandscape(true).build();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            config = (new KsVideoPlayConfig.Builder
                    ()).showLandscape(false).build();
        } else {
            config = null;
        }
        rewardAd.showRewardVideoAd(activity, config);
        // A shown ad is used up: the next loadAd requests a new one.
        adLoaded = false;
    }

    @Override
    public final Date getExpireTimestamp() {
        // An ad loaded at 1,000,000 ms expires at 2,800,000 ms. Returns null once showVideo has
        // cleared adLoaded.
        if (rewardAd != null && adLoaded) {
            return new Date(loadTime + 1800000L);
        } else {
            return null;
        }
    }

    @Override
    public final void loadAd() {
        if (loadManager != null && DensityUtil.isActivityRunning(activity)) {
            // adLoaded and rewardAd are tested before getExpireTimestamp is called, which keeps it
            // from returning null here. An ad loaded at 1,000,000 is reused until 2,799,000, one
            // second before expiry.
            if (adLoaded && rewardAd != null && rewardAd.isAdEnable()) {
                if (System.currentTimeMillis() < getExpireTimestamp()
                        .getTime() - 1000L) {
                    if (autoShow) {
                        showVideo();
                        reportPlay();
                    }
                    return;
                }

                // A stale ad falls through to a fresh request and is not shown.
                requestAd();
            } else {
                requestAd();
            }

        } else {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }

            reportError("Activity is not running");
        }
    }

    @Override
    public final void loadAd(boolean autoShow) {
        // Stores the flag first, because the load callback reads the field rather than an
        // argument.
        this.autoShow = autoShow;
        loadAd();
    }

    @Override
    public final boolean showAd() {
        if (!DensityUtil.isActivityRunning(activity)) {
            AdLogger.logError("ad", "adrewardKS.show", new Exception(
                    "Activity is not running"));
            return false;
        } else if (rewardAd != null && rewardAd.isAdEnable() && adLoaded && System
                .currentTimeMillis() < getExpireTimestamp().getTime() -
                1000L) {
            showVideo();
            reportPlay();
            return true;
        } else {
            return false;
        }
    }
}
