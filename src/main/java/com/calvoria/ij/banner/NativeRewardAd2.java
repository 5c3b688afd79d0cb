/*
 * Loads native unified ads for the slot's ad ID and plays the chosen one in a separate full-screen
 * activity as a rewarded video. loadAd starts a NativeUnifiedAD request for up to three ads.
 * NativeRewardLoadListener keeps the first video ad, or the first ad when none is video, gives it
 * a new adKey and notifies the listener. A failed load is retried through retryTask on handler
 * after retryDelay, until retryCount reaches 3. showAd places the ad and listener in ADShow's
 * object store under adKey, then starts the video screen with that key as an intent extra.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import com.calvoria.ad.util.AdHolder;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADRewardListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.ARewardNative;
import com.calvoria.ad.view.AdVideoActivity;
import com.calvoria.ad.view.AdVideoLandscapeActivity;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import common.DensityUtil;

import java.util.Date;
import java.util.List;

public final class NativeRewardAd2 extends ARewardNative {
    String adId;
    String adKey;
    /**
     * The ad chosen from the last load; showAd hands it to the video screen.
     */
    NativeUnifiedADData adData;
    NativeUnifiedAD nativeLoader;
    /**
     * Compared against 3 in onNoAD; loadAd resets it to 1.
     */
    int retryCount;
    private long loadTime;
    private boolean adLoaded;
    private int orientation;
    private List adIds;
    private Runnable retryTask;
    private Handler handler;
    private long retryDelay;

    {
        adId = "";
        retryCount = 1;
        handler = new Handler();
        retryDelay = 20000L;
        orientation = -1;
        retryTask = new NativeLoadRetryTask(this);
    }


    private NativeRewardAd2() {
    }

    public NativeRewardAd2(Activity activity, String placementId,
                           ADRewardListener adRewardListener,
                           AdSlotConfig adSlotConfig) throws Exception {
        slot = adSlotConfig;
        this.activity = activity;
        listener = adRewardListener;
        target = placementId;
        // Throws, after notifying the listener, when the activity is not running. Nothing is
        // requested here; loading starts only with loadAd.
        checkPrecondition();
        isReport = ADShow.isRt(activity);
        adId = slot.getAdId();
        // Copied once here, so showAd uses the orientation the slot had at construction.
        orientation = slot.getOrientation();
    }

    private void checkPrecondition() throws Exception {
        if (!DensityUtil.isActivityRunning(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }

            Exception err = new Exception("Activity is not running");
            AdLogger.logError("ad", "adrewardnative.precondition", err);
            throw err;
        }

    }

    private String resolveAppId() {
        return DensityUtil.isEmpty(slot.getAppId()) ?
                ADShow.getInstance().getAppId(activity,
                        4, target,
                        1) :
                slot.getAppId();
    }

    final class NativeRewardLoadListener implements NativeADUnifiedListener {
        final NativeRewardAd2 outer = NativeRewardAd2.this;

        private NativeRewardLoadListener() {
        }

        @Override
        public final void onADLoaded(List list) {
            adData = null;
            adLoaded = true;
            if (isReport) {
                AdReporter.reportLoaded(
                        activity, 1, 4, adId);
            }

            // A successful load cancels any pending retry.
            handler.removeCallbacks(retryTask);
            // A new time-based key for each load; showAd stores this ad under it.
            adKey = "k_" + System.currentTimeMillis();
            loadTime = System.currentTimeMillis();

            // Takes the first NATIVE_VIDEO ad. With [image, video, video] the ad at index 1 is
            // kept, and with no video the ad at index 0 is used.
            int i;
            for (i = 0; i < list.size(); ++i) {
                if (((NativeUnifiedADData) list.get(i)).getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    adData = (NativeUnifiedADData) list.get(i);
                    break;
                }
            }

            if (adData == null) {
                adData = (NativeUnifiedADData) list.get(0);
            }
            adData.setNativeAdEventListener(new NativeRewardAd2EventListener(this));

            if (listener != null) {
                listener.onSuccess();
            }

        }

        @Override
        public final void onNoAD(AdError adError) {
            if (isReport) {
                AdReporter.reportError(
                        activity, 1, 4, adId, adError
                                .getErrorMsg());
            }

            // Gives up and tells the listener once retryCount is 3 or more. Below that it only
            // schedules a delayed retry, replacing any pending one, and the listener hears
            // nothing.
            if (retryCount >= 3) {
                AdLogger.logError("ad", "adrewardnative.onNoAD", new Exception(
                        adError.getErrorCode() + "," + adError.getErrorMsg()));
                if (listener != null) {
                    listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                }
            } else {
                handler.removeCallbacks(retryTask);
                handler.postDelayed(retryTask, retryDelay);
            }
        }
    }

    @Override
    public final Date getExpireTimestamp() {
        // A fixed 30-minute lifetime from loadTime, or null before a load and after a show clears
        // adLoaded.
        return adLoaded ? new Date(loadTime + 1800000L) : null;
    }

    @Override
    public final void loadAd() {
        // The pending retry is cancelled even when the activity check then fails.
        handler.removeCallbacks(retryTask);
        if (!DensityUtil.isActivityRunning(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }

        } else {
            adLoaded = false;
            retryCount = 1;
            handler.removeCallbacks(retryTask);
            nativeLoader = new NativeUnifiedAD(activity, adId,
                    new NativeRewardAd2.NativeRewardLoadListener());
            nativeLoader.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
            nativeLoader.setVideoPlayPolicy(VideoOption.VideoPlayPolicy.AUTO);
            nativeLoader.setVideoADContainerRender(1);
            if (isReport) {
                AdReporter.reportRequest(
                        activity, 1, 4, adId);
            }

            // Requests up to three ads, and onADLoaded chooses among them.
            nativeLoader.loadData(3);
        }
    }

    @Override
    public final boolean showAd() {
        if (!DensityUtil.isActivityRunning(activity)) {
            AdLogger.logError("ad", "adrewardnative.show", new Exception("Activity is not running"));
            return false;
        } else if (adLoaded && adData != null) {
            try {

                // The holder carries the ad and listener to the video screen through ADShow's
                // store, and only the key travels in the intent.
                AdHolder adHolder = new AdHolder();
                adHolder.nativeAd = adData;
                adHolder.rewardListener = listener;
                ADShow.getInstance().putObject(adKey, adHolder);
                Intent intent;
                // Slot orientation -1 follows the current configuration. A
                // slot value of 1 forces portrait, and any other value forces landscape.
                if (orientation == -1) {
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        intent = new Intent(activity, AdVideoActivity.class);
                    } else {
                        intent = new Intent(activity, AdVideoLandscapeActivity.class);
                    }
                } else if (orientation == 1) {
                    intent = new Intent(activity, AdVideoActivity.class);
                } else {
                    intent = new Intent(activity, AdVideoLandscapeActivity.class);
                }

                intent.putExtra("key", adKey);
                activity.startActivity(intent);
                // The screen destroys the ad when it closes, so it is shown once.
                adLoaded = false;
                if (isReport) {
                    AdReporter.reportShow(
                            activity, 1, 4, adId);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return false;
        }
    }


}
