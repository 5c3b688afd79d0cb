/*
 * Shows an interstitial through the SDK's UnifiedInterstitialAD. The constructor and loadAd tear
 * down earlier state and call requestAd, which creates the ad with an InterstitialListener and a
 * muted-autoplay video option, then posts LoadAdTask to start the load 100 ms later.
 * InterstitialListener reports load, error and click events, shows the ad itself when autoShow is
 * set, and destroys it on close. show and showAsPopupWindow hand display to the SDK. destroyAd
 * nulls interstitialAd, which LoadAdTask and onADReceive check before touching the ad.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.AInterstitial;
import common.DensityUtil;
import com.calvoria.ads.select.AdSlotConfig;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

/**
 * 普通插屏
 */
public final class UnifiedInterstitial extends AInterstitial
{
    /**
     * Package-private so LoadAdTask can start the load; null after destroyAd.
     */
    UnifiedInterstitialAD interstitialAd;
    /**
     * Ad position id from the slot; an empty value stops requestAd.
     */
    private String posId = "";

    /**
     * 构造函数
     *
     * @param activity 上下文
     * @param autoShow true代表加载到广告后自动显示，否则加载到广告后需调用show方法显示广告
     * @param listener 广告回调监听
     * @param slot     广告位信息
     */
    public UnifiedInterstitial(final Activity activity, final boolean autoShow, final String target, final ADListener listener, final AdSlotConfig slot) throws Exception
    {
        try
        {
            // Runs before activity and listener are set, so this only resets state; a failure is
            // logged.
            destroyAd();
        } catch (Exception e)
        {
            AdLogger.logError("ad", "initInterstitial.destory", e);
        }
        this.slot = slot;
        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;
        isReport = ADShow.isRt(activity);

        posId = slot.getAdId();
        // Exceptions from requestAd, such as a stopped activity, propagate out of the constructor.
        requestAd();
    }

    /**
     * Maps 0 (Wi-Fi only), 1 (always) and 2 (never) to the SDK's play policy, and any other value
     * to UNKNOWN; e.g. 0 with Wi-Fi connected gives AUTO, and 0 without Wi-Fi gives MANUAL.
     */
    private static int resolveVideoPolicy(int autoPlayPolicy, Context context)
    {
        final int WIFI = 0;
        final int ALWAYS = 1;
        final int NEVER = 2;
        if (autoPlayPolicy == ALWAYS)
        {
            return VideoOption.VideoPlayPolicy.AUTO;
        } else if (autoPlayPolicy == WIFI)
        {
            try
            {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isConnected())
                {
                    return VideoOption.VideoPlayPolicy.AUTO;
                } else
                {
                    return VideoOption.VideoPlayPolicy.MANUAL;
                }
            } catch (Exception e)
            {
                // A failed network lookup yields UNKNOWN instead of an exception.
                return VideoOption.VideoPlayPolicy.UNKNOWN;
            }
        } else if (autoPlayPolicy == NEVER)
        {
            return VideoOption.VideoPlayPolicy.MANUAL;
        } else
        {
            return VideoOption.VideoPlayPolicy.UNKNOWN;
        }
    }

    /**
     * Returns the slot's app id when it is set; otherwise, in portrait, it looks one up with 7 and
     * falls back to 1 when that result is empty, and in landscape it looks up with 1 directly.
     */
    private String resolveAppId(Context context)
    {
        if (DensityUtil.isEmpty(slot.getAppId()))
        {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                String id = ADShow.getInstance().getAppId(
                        context, 7, target, 1);
                if (TextUtils.isEmpty(id))
                {
                    id = ADShow.getInstance().getAppId(
                            context, 1, target, 1);
                }
                return id;
            } else
            {
                return ADShow.getInstance().getAppId(
                        context, 1, target, 1);
            }
        } else
        {
            return slot.getAppId();
        }
    }

    private void requestAd() throws Exception
    {
        destroyAd();
        checkActivity();
        // An empty position id is reported to the listener and ends the request before any SDK
        // object is created.
        if (DensityUtil.isEmpty(posId) && listener != null)
        {
            listener.onError(new ADError(-1, "无普通广告位"));
            return;
        }

        InterstitialListener interstitialListener = new InterstitialListener();

        // SDK callbacks for this ad go to the InterstitialListener, whose owner is this instance.
        interstitialAd = new UnifiedInterstitialAD(activity, posId, interstitialListener);

        VideoOption.Builder builder = new VideoOption.Builder();
        VideoOption videoOption = builder.build();
        videoOption = builder
                .setAutoPlayMuted(true)
                .setAutoPlayPolicy(1) // 任何网络环境下都自动播放视频
                .setDetailPageMuted(false) // 跳转到详情页后不静音
                .build();
        interstitialAd.setVideoOption(videoOption);
        // Passes the configured policy through resolveVideoPolicy; the 1 set above resolves to
        // AUTO.
        interstitialAd.setVideoPlayPolicy(resolveVideoPolicy(videoOption.getAutoPlayPolicy(), activity));

        if (isReport)
        {
            AdReporter.reportRequest(activity, 1, 1, posId);
        }

        // new Handler() uses the calling thread's looper; a destroyAd during the 100 ms delay
        // nulls interstitialAd, and LoadAdTask then skips the load.
        new Handler().postDelayed(new LoadAdTask(this), 100);
    }

    /**
     * Both steps are null-guarded, so repeated calls do nothing further.
     */
    private void destroyAd() throws Exception
    {
        if (interstitialAd != null)
        {
            // Closes a shown ad before releasing it.
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // This class never adds views to the container, but it is still cleared and dropped here.
        if (container != null)
        {
            container.removeAllViews();
            container = null;
        }
    }

    /**
     * Notifies the listener before throwing; callers that catch it only log.
     */
    private void checkActivity() throws Exception
    {
        if (!DensityUtil.isActivityRunning(activity))
        {
            if (listener != null)
            {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception e = new Exception("Activity is not running");
            AdLogger.logError("ad", "adinterstitial.precondition", e);
            throw e;
        }
    }

    /**
     * 关闭广告
     */
    @Override
    public final void closeAd()
    {
        try
        {
            // Teardown failures are logged and never passed on.
            destroyAd();
        } catch (Exception e)
        {
            AdLogger.logError("ad", "closeAd", e);
        }
    }

    /**
     * Attached to native-video ads in onADReceive; every callback is a no-op.
     */
    final class VideoListener implements UnifiedInterstitialMediaListener
    {

        private UnifiedInterstitial owner;

        @Override
        public void onVideoReady(long videoDuration)
        {
        }

        @Override
        public void onVideoLoading()
        {
        }

        @Override
        public void onVideoStart()
        {
        }

        @Override
        public void onVideoPause()
        {
        }

        @Override
        public void onVideoComplete()
        {

        }

        @Override
        public void onVideoError(com.qq.e.comm.util.AdError adError)
        {

        }

        @Override
        public void onVideoPageOpen()
        {

        }

        @Override
        public void onVideoPageClose()
        {

        }

        @Override
        public void onVideoInit()
        {

        }
    }

    /**
     * Receives the SDK callbacks for the ad created in requestAd.
     */
    final class InterstitialListener implements UnifiedInterstitialADListener
    {

        private UnifiedInterstitial owner = UnifiedInterstitial.this;

        @Override
        public void onADReceive()
        {

            if (owner.isReport)
            {
                AdReporter.reportLoaded(owner.activity, 1, 1, owner.posId);
            }
            // The media listener is set only for the native-video pattern.
            if (owner.interstitialAd != null && owner.interstitialAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO)
            {
                owner.interstitialAd.setMediaListener(new VideoListener());
            }

            if (owner.autoShow && owner.interstitialAd != null)
            {
                // Shows with the activity while it is alive, otherwise through the SDK's
                // no-argument form; unlike showAsPopupWindow(), this path files no show report.
                if (owner.activity != null && !owner.activity.isFinishing())
                {
                    owner.interstitialAd.showAsPopupWindow(owner.activity);
                } else
                {
                    owner.interstitialAd.showAsPopupWindow();
                }
            }
            // onSuccess is skipped when destroyAd ran before the ad arrived.
            if (owner.listener != null && owner.interstitialAd != null)
            {
                owner.listener.onSuccess();
            }
        }

        @Override
        public void onVideoCached()
        {
        }

        @Override
        public void onNoAD(AdError e)
        {
            // The SDK's code and message are logged, reported and passed unchanged to the
            // listener.
            AdLogger.logError("ad", "adinterstitial.onNoAD", new Exception(e.getErrorCode() + "," + e.getErrorMsg()));
            if (owner.isReport)
            {
                AdReporter.reportError(owner.activity, 1, 1, owner.posId, e.getErrorMsg());
            }
            // Called directly on the callback's thread, not posted to the main looper as
            // NativeInterstitial does.
            if (owner.listener != null)
            {
                owner.listener.onError(new ADError(e.getErrorCode(), e.getErrorMsg()));
            }
        }

        @Override
        public void onADOpened()
        {

        }

        @Override
        public void onADExposure()
        {

        }

        @Override
        public void onADClicked()
        {
            // Clicks are counted only when reporting is enabled.
            if (owner.isReport)
            {
                AdReporter.reportClick(owner.activity, 1, 1, owner.posId);
            }
        }

        @Override
        public void onADLeftApplication()
        {

        }

        @Override
        public void onADClosed()
        {
            // onClose comes first and then teardown, so loadAd is needed before another show.
            if (owner.listener != null)
            {
                owner.listener.onClose();
            }
            try
            {
                owner.destroyAd();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载广告
     */
    @Override
    public final void loadAd()
    {
        try
        {
            destroyAd();
        } catch (Exception e)
        {
            // A failed first teardown is only printed and does not stop the reload.
            e.printStackTrace();
        }
        try
        {
            // A stopped activity reaches the listener through checkActivity; any other failure
            // reaches only the log.
            checkActivity();
            requestAd();
        } catch (Exception e)
        {
            AdLogger.logError("ad", "AInterstitial.loadAd", e);
        }
    }

    /**
     * 显示广告
     */
    @Override
    public final void show()
    {
        // Does nothing until requestAd has created the ad; every call that reaches the SDK files a
        // show report.
        if (interstitialAd != null)
        {
            if (activity != null && !activity.isFinishing())
            {
                interstitialAd.show(activity);
            } else
            {
                interstitialAd.show();
            }
            if (isReport)
            {
                AdReporter.reportShow(activity, 1, 1, posId);
            }
        }
    }

    /**
     * 显示广告 此方法是Popupwindow的方式显示广告
     */
    @Override
    public final void showAsPopupWindow()
    {
        // Same as show, but through the SDK's popup-window display.
        if (interstitialAd != null)
        {
            if (activity != null && !activity.isFinishing())
            {
                interstitialAd.showAsPopupWindow(activity);
            } else
            {
                interstitialAd.showAsPopupWindow();
            }
            if (isReport)
            {
                AdReporter.reportShow(activity, 1, 1, posId);
            }
        }
    }
}
