/*
 * Shows a bytedance open ad SDK express banner inside a container view. Each constructor cancels
 * old state, records the activity, listener and slot config, and resolves the container: looked up
 * by id, passed in, or a new FrameLayout added to the window at top or bottom. It then calls
 * initAd, which checks preconditions, creates the TTAdNative and calls loadAd. Load results reach
 * ExpressAdListener, which keeps one live TTNativeExpressAd, renders it and notifies the listener,
 * or schedules a 30-second retry. refreshHandler and refreshTask carry the timed reloads, and
 * clearBanner cancels them and destroys the ad.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ad.util.ScreenUtil;
import com.calvoria.ad.view.AdNativeBanner;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.BannerPosition;
import com.calvoria.ij.api.ads.ABanner;
import common.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields used here but not declared here, such as activity, listener, slot, bannerContainer,
 * bannerView, refresh and isReport, are inherited through ABanner.
 */
public final class TtBannerAd extends ABanner
{

    /**
     * Ad unit id taken from slot.getAdId() in initAd. It is empty until then, and every AdSlot and
     * report call uses it.
     */
    String codeId = "";
    /**
     * Created in initAd. While it is null, loadAd reports an error instead of requesting. It is
     * package-private so BannerHandler can reload through it.
     */
    TTAdNative adNative;
    /**
     * Both are built first in every constructor, so the clearBanner call that follows can already
     * cancel through them.
     */
    Handler refreshHandler;
    Runnable refreshTask;

    /**
     * The one live express ad. It is destroyed before a newly loaded ad replaces it, and when the
     * banner is cleared, so at most one is held at a time.
     */
    private TTNativeExpressAd expressAd = null;
    /**
     * Makes the downloading toast appear once per download run. Every terminal or idle callback
     * resets it.
     */
    private boolean downloadInProgress = false;
    /**
     * Number of ads requested per load. Only the first ad of a result is used.
     */
    private int adCount = 1;
    /**
     * Set to true by every loadAd call and set to false by the first success or by a reported
     * error. While it is true, onError reports instead of retrying.
     */
    private boolean initialLoad = true;

    /**
     * Sets up only the handler and its task; no ad or container state is prepared.
     */
    private TtBannerAd()
    {
        refreshHandler = new BannerHandler(this);
        refreshTask = new RefreshTask(this);
    }

    public TtBannerAd(Activity context, int adHolderID, boolean autoShow, String target, ADListener listener, AdSlotConfig slot) throws Exception
    {
        refreshHandler = new BannerHandler(this);
        refreshTask = new RefreshTask(this);

        try {
            // Runs before any field is assigned here, so it mostly cancels the refresh task. Its
            // failure is logged, not thrown.
            clearBanner();
        } catch (Exception e) {
            AdLogger.logError("ad", "initBannerTT.destory", e);
        }

        this.slot = slot;
        this.activity = context;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;
        // A positive explicit container height or width replaces the 50 dp default. MATCH_PARENT
        // (-1) and WRAP_CONTENT (-2) fail the > 0 tests and keep the defaults.
        this.defaultHeight = DensityUtil.dp2px(context, 50.0f);

        if (activity != null) {
            try {
                // If findViewById returns null, nothing throws here; the container stays null, and
                // checkPreconditions in initAd then throws.
                bannerContainer = activity.findViewById(adHolderID);
                if (bannerContainer != null) {
                    int h = bannerContainer.getLayoutParams().height;
                    if (h > 0)
                        defaultHeight = h;

                    int w = bannerContainer.getLayoutParams().width;
                    if (w > 0)
                        defaultWidth = w;

                }
            } catch (Exception ex) {
                AdLogger.logError("ad","initBannerTT",ex);
                bannerContainer = null;
                // The original cause is only logged. The caller receives a new Exception with a
                // fixed message, including when getLayoutParams() returned null.
                throw new Exception("初始化失败,广告容器未找到");
            }
        }
        initAd();
    }



    // 通过传入一个adHolder 来进行初始化--------------
    public TtBannerAd(Activity context, ViewGroup adHolder, boolean autoShow, String target, ADListener listener, AdSlotConfig slot) throws Exception
    {
        refreshHandler = new BannerHandler(this);
        refreshTask = new RefreshTask(this);

        try {
            clearBanner();
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }

        this.slot = slot;
        this.activity = context;
        this.autoShow = autoShow;
        this.bannerContainer = adHolder;
        this.listener = listener;
        this.target = target;

        this.defaultHeight = DensityUtil.dp2px(context, 50.0f);
        if (bannerContainer != null) {
            int h = bannerContainer.getLayoutParams().height;
            if (h > 0)
                defaultHeight = h;

            int w = bannerContainer.getLayoutParams().width;
            if (w > 0)
                defaultWidth = w;
        }

        initAd();
    }

    /**
     * With a null activity no container is created, so initAd's checkPreconditions throws
     * whichever of its checks fails.
     */
    public TtBannerAd(Activity context, BannerPosition pos, int margin, boolean autoShow, String target, ADListener listener, AdSlotConfig slot) throws Exception
    {
        refreshHandler = new BannerHandler(this);
        refreshTask = new RefreshTask(this);

        try {
            clearBanner();
        } catch (Exception ex1) {
            AdLogger.logError("ad", "initBannerTT.destory", ex1);
        }


        this.slot = slot;
        this.activity = context;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;
        this.defaultHeight = DensityUtil.dp2px(activity, 50.0f);
        if (activity != null) {
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight);
            int gravity = Gravity.TOP;
            // Any pos other than TOP gives a bottom banner; the margin goes on that same side.
            // Gravity always adds horizontal centering.
            if (BannerPosition.TOP == pos) {
                flp.topMargin = margin;
                gravity = Gravity.TOP;
            } else {
                flp.bottomMargin = margin;
                gravity = Gravity.BOTTOM;
            }
            flp.gravity = gravity|Gravity.CENTER_HORIZONTAL;
            bannerContainer = new FrameLayout(activity);
            activity.addContentView(bannerContainer, flp);
            // Marks the container as added to the window, so clearBanner detaches it from its
            // parent.
            isWindow = true;
        }

        initAd();
    }

    /**
     * Returns every descendant of v in depth-first pre-order, excluding v itself; a non-ViewGroup
     * gives an empty list. For example, A with children B (which holds C) and D gives [B, C, D].
     */
    private List<View> collectChildViews(View v)
    {
        List<View> list = new ArrayList<View>();
        if(v instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup)v;
            for(int i=0;i<vg.getChildCount();i++)
            {
                View child = vg.getChildAt(i);
                list.add(child);
                list.addAll(collectChildViews(child));
            }
        }
        return list;
    }


    private void initAd() throws Exception
    {
        //--------------------------检查广告初始化条件
        checkPreconditions();
        // The early return happens only when a listener exists. With a null listener, an empty
        // APPID1 does not stop initialization.
        SharedPreferences globalSet = PreferenceManager.getDefaultSharedPreferences(activity);
        String appId = globalSet.getString("APPID1", "");
        if (DensityUtil.isEmpty(appId) && listener != null)
        {
            listener.onError(new ADError(-1, "网盟AppId空"));
            return;
        }

        // Fixed once here; it gates every AdReporter call in this class.
        this.isReport = ADShow.isRt(activity);
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        codeId = slot.getAdId();
        // Close is shown only when the slot value is exactly 1.
        this.showClose = slot.getShowClose() == 1;

        checkPreconditions();

        loadAd();
    }

    /**
     * A failed precondition propagates to the caller, after the listener has been told.
     */
    private void retryLoad() throws Exception
    {
        checkPreconditions();
        loadAd();
    }

    /**
     * Without an activity the slot is 600 x 90 px. Otherwise it uses defaultHeight and
     * defaultWidth, or the screen width when that width is 0 or less. The image size stays in px,
     * while the express size is converted to dp; a zero-width container on a 1080 px screen
     * requests 1080 px width.
     */
    AdSlot buildAdSlot() {
        int height = 90;
        int width = 600;
        if (activity != null) {
            height = this.defaultHeight;
            width = this.defaultWidth <= 0 ? ScreenUtil.getScreenWidth(activity) : this.defaultWidth;
            Log.e("=========",width+":"+height);
        }
        AdSlot.Builder adSlotBuilder = (new AdSlot.Builder()).setSupportDeepLink(true).setImageAcceptedSize(width, height).setAdCount(this.adCount);

        float widthDp = DensityUtil.px2dp(this.activity, width);
        float heightDp = DensityUtil.px2dp(this.activity,height);
        adSlotBuilder.setExpressViewAcceptedSize(widthDp, heightDp);

        adSlotBuilder.setCodeId(codeId);
        return adSlotBuilder.build();
    }

    /**
     * Stops any pending refresh, destroys the live express ad and empties the container. The
     * container is detached from its parent only when a banner view existed and isWindow is set.
     */
    private void clearBanner() throws Exception
    {
        // Cancelling first means a pending refresh task can no longer run against a banner that is
        // being torn down.
        if (refreshHandler != null)
            refreshHandler.removeCallbacks(refreshTask);
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
        if (bannerContainer != null) {
            // The container is emptied even when no bannerView is set. Containers from an id or a
            // passed holder stay in their layout.
            bannerContainer.removeAllViews();
            if(bannerView  != null)
            {
                if (isWindow) {
                    ViewGroup vg = (ViewGroup)bannerContainer.getParent();
                    if(vg != null)
                        vg.removeView(bannerContainer);
                }
                bannerView = null;
            }
        }
    }

    private void checkPreconditions() throws Exception
    {
        // The two checks run in order. Each one notifies the listener, logs and throws, so the
        // caller sees both onError and the exception.
        if (DensityUtil.isActivityRunning(activity) == false) {
            if (listener != null)
                listener.onError(new ADError(-1, "Activity is not running"));
            Exception e = new Exception("Activity is not running");
            AdLogger.logError("ad", "adbannerTT.precondition", e);
            throw e;
        }
        if ( bannerContainer== null)
        {
            if(listener != null)
                listener.onError(new ADError(-1, "广告位置容器不能为null"));

            Exception e = new Exception("广告位置容器不能为null");
            AdLogger.logError("ad", "adbannerTT.precondition", e);
            throw e;
        }
    }


    //************************************************************
    // 加载广告
    //************************************************************

    @Override
    public final void loadAd()
    {
        // A pending timer is cancelled so it cannot start a second request alongside this one.
        if(refreshHandler != null)
            refreshHandler.removeCallbacks(refreshTask);

        if (DensityUtil.isActivityRunning(activity) == false)
        {
            if (listener != null)
                listener.onError(new ADError(-1, "Activity is not running"));
            return;
        }
        // Marks this request as explicit, so an error from it is reported to the listener rather
        // than retried.
        initialLoad = true;
        if(adNative != null) {
            if (this.isReport)
                AdReporter.reportRequest(activity, 2, 3, codeId);
            // Each call creates a new ExpressAdListener for its result.
            adNative.loadBannerExpressAd(this.buildAdSlot(), new ExpressAdListener());
        }
        else
        {
            if(listener != null)
                listener.onError(new ADError(-1, "未创建对象"));
        }
    }

    //*************************************
    // 移除广告
    //***********************************
    @Override
    public final void removeBanner()
    {
        try {
            // Failures are only logged, so callers never see an exception here.
            clearBanner();
        } catch (Exception ex) {
            AdLogger.logError("ad", "remove banner", ex);
        }
    }

    //********************************************************************
    // 设置标题颜色 格式 #ff000000 为黑
    //***********************************************************************
    @Override
    public final void setTitleColor(String titleColor)
    {
        this.titleColor = titleColor;
        // The value is always kept in the field; it is applied at once only when the current
        // bannerView is an AdNativeBanner.
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setTitleColor(titleColor);
        }
    }
    //******************************************************
    // 设置文章字体颜色
    //***********************************************
    @Override
    public final void setSubtitleColor(String subtitleColor)
    {
        this.subtitleColor = subtitleColor;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setSubtitleColor(subtitleColor);
        }

    }
    //*****************************************************************
    // 设置文章标题字体大小
    //*******************************************************************
    @Override
    public final void setTitleFontSize(float titleFontSize)
    {
        this.titleFontSize = titleFontSize;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setTitleFontSize(titleFontSize);
        }

    }
    //*****************************************************************
    // 设置文章字体大小
    //*****************************************************************
    @Override
    public final void setSubtitleFontSize(float subtitleFontSize)
    {

        this.subtitleFontSize = subtitleFontSize;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setSubtitleFontSize(subtitleFontSize);
        }
    }

    //******************************************************
    // 设置广告是否自动展现
    // visible true:自动展现
    // visible false:不自动展现
    //*****************************************************
    @Override
    public final void setVisible(boolean visible)
    {
        this.autoShow = visible;
        // A show is reported on every call with true while reporting is on, whether or not an ad
        // is loaded. GONE also frees the container's layout space.
        if(isReport && autoShow)
            AdReporter.reportShow(activity, 2, 3, codeId);
        if(bannerContainer != null)
            bannerContainer.setVisibility( visible ? View.VISIBLE : View.GONE);
    }

    //********************************************
    // 设置广告刷新时间
    // refresh     刷新时间（秒） 0 不刷新，小于 30 按 30，最大值 120
    //************************************************
    @Override
    public final void setRefresh(int refresh)
    {
        // Clamping examples: 10 becomes 30, -5 becomes 30 (below 30 and not 0), 200 becomes 120,
        // and 0 turns refresh off.
        if(refresh == this.refresh)
            return;
        this.refresh = refresh;
        if(this.refresh < 30 && this.refresh != 0)
            this.refresh = 30;
        if(this.refresh > 120)
            this.refresh = 120;

        // The timer is re-armed only while a bannerView exists; otherwise the value is just stored
        // for later scheduling. 45 posts the task 45000 ms ahead.
        if(bannerView != null)
        {
            refreshHandler.removeCallbacks(refreshTask);
            if(this.refresh >0)
                refreshHandler.postDelayed(refreshTask,this.refresh*1000);
        }
    }

    //****************************************************
    // 设置广告是否显示关闭按钮
    // showClose    是否显示关闭按钮 true:显示关闭按钮  false 不显示关闭按钮
    //*********************************************
    @Override
    public final void setShowClose(boolean showClose)
    {
        this.showClose = showClose;
        if(bannerView != null) {
            try {
                // Only an AdNativeBanner has closeButton. An exception, for example from a null
                // button, is logged and the stored flag is kept.
                if(bannerView instanceof AdNativeBanner)
                {
                    ((AdNativeBanner) bannerView).closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AdLogger.logError("ad", "banner setShowClose:",e);
            }
        }
    }

    //***********************************************
    // 设置广告背景颜色
    // bgColor      颜色 如: #f1f3f7
    //*******************************************
    @Override
    public final void setBackgroupColor(String bgColor)
    {
        // An empty color becomes fully transparent (alpha 00). If parseColor rejects the string,
        // the error is swallowed and the field keeps that string.
        this.defaultBgColor = DensityUtil.isEmpty(bgColor) ? "#00000000" : bgColor ;
        if(bannerView != null) {
            try {
                bannerView.setBackgroundColor(Color.parseColor(this.defaultBgColor));
            } catch (Exception e) {

            }
        }
    }


    /**
     * Tells the listener onClose before clearing. If either step throws, clearBanner is tried once
     * more so the banner still goes away.
     */
    final class CloseClickListener implements View.OnClickListener
    {
        private ViewGroup container;
        private TtBannerAd outer = TtBannerAd.this;
        /**
         * The container argument is not stored; clicks act through outer only.
         */
        CloseClickListener(ViewGroup container)
        {

        }

        @Override
        public final void onClick(View v)
        {
            try {
                if (outer.listener != null)
                    outer.listener.onClose();
                outer.clearBanner();
            } catch (Exception e) {
                AdLogger.logError("ad", "adnativecustombannerTT.closedClick", e);
                try {
                    outer.clearBanner();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    final class ExpressAdListener implements TTAdNative.NativeExpressAdListener
    {
        final TtBannerAd outer = TtBannerAd.this;

        @Override
        public final void onError(int code, String message)
        {
            // Drops any pending refresh, so at most the retry posted below is scheduled.
            refreshHandler.removeCallbacks(refreshTask);

            if(isReport)
                AdReporter.reportError(activity, 2, 3, codeId, message);

            // 非首次加载且开启了刷新时，这几类错误延迟 30 秒重试
            boolean retry = (code == 20001 || code == 40020 || code <= 0);
            // Example: after a BannerHandler reload (initialLoad false) with refresh 30, code
            // 20001 posts refreshTask again. The same code right after loadAd is reported instead.
            retry = !initialLoad && retry  && refresh != 0;

            if(retry)
                refreshHandler.postDelayed(refreshTask,30000);
            else {
                // Clearing the flag lets errors from later timed reloads be retried.
                initialLoad = false;
                AdLogger.logError("ad", "banner没有原生模板", new Exception("" + code + message));
                if (listener != null)
                    listener.onError(new ADError(code, message));
            }
        }
        @Override
        public final void onNativeExpressAdLoad(List<TTNativeExpressAd> ads)
        {
            try {
                // An empty result with refresh on only re-arms the timer for 30 s; the listener is
                // not told and initialLoad is unchanged.
                if (ads == null || ads.size() == 0) {
                    refreshHandler.removeCallbacks(refreshTask);
                    if(refresh >0)
                        refreshHandler.postDelayed(refreshTask,30000);
                    else
                    {
                        AdLogger.logInfo("ad", "banner没有原生模板，取模板。");
                        if(listener != null)
                            listener.onError(new ADError(-1,"onNoAD"));
                    }
                    return;
                }

                if (isReport)
                    AdReporter.reportLoaded(activity, 2, 3, codeId);

                initialLoad = false;
                // The previous ad is destroyed before being replaced, and its failures are
                // ignored, so one live ad remains.
                if(expressAd != null){
                    try {
                        expressAd.destroy();
                    }catch (Exception ex){}
                }

                // Only the first ad is used; adCount requests one.
                expressAd = ads.get(0);
                expressAd.setSlideIntervalTime(0);
                expressAd.setExpressInteractionListener(new ExpressInteractionListener(this));
                // 下载类广告
                if (expressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD)
                    expressAd.setDownloadListener(new DownloadListener());
                expressAd.render();
                // onSuccess fires right after render() is requested, and only while an activity is
                // set.
                if (listener != null && activity != null) {
                    listener.onSuccess();
                }

            } catch (Exception ex) {
                // Exceptions here are printed only; the listener receives neither success nor
                // error.
                ex.printStackTrace();
            }
        }
    }

    final class DownloadListener implements TTAppDownloadListener
    {
        private TtBannerAd outer = TtBannerAd.this;
        DownloadListener()
        {

        }

        @Override
        public final void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName)
        {

            // The toast appears only on the first active callback of a run, not on every progress
            // update.
            if (!outer.downloadInProgress)
            {
                outer.downloadInProgress = true;
                DensityUtil.showToast(outer.activity, "下载中...");
            }
        }

        @Override
        public final void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName)
        {

            DensityUtil.showToast(outer.activity, "下载失败");
            // Failure, finish, pause and idle all clear the flag, so the next active callback
            // shows the toast again.
            outer.downloadInProgress = false;
        }

        @Override
        public final void onDownloadFinished(long totalBytes, String fileName, String appName)
        {
            DensityUtil.showToast(outer.activity, "下载完成");
            outer.downloadInProgress = false;
        }

        @Override
        public final void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName)
        {
            DensityUtil.showToast(outer.activity, "下载暂停");
            outer.downloadInProgress = false;

        }

        @Override
        public final void onIdle()
        {
            outer.downloadInProgress = false;
        }

        @Override
        public final void onInstalled(String fileName, String appName)
        {

        }
    }

}
