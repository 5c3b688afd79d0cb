/*
 * Shows a native ad from the ad SDK as a self-rendered banner inside a container view, and can
 * reload it on a timer. Each constructor resolves or creates the container and its size, then init
 * creates the ad client and calls loadAd. LoadListener builds an AdNativeBanner from the first
 * returned ad, registers it for clicks, and posts refreshTask when refresh is positive. The timer
 * chain runs refreshTask, then ProcessCheckRunnable, then RefreshHandler, which either reloads or
 * reposts; each path removes pending refreshTask callbacks before posting, so at most one reload
 * is pending. The loading flag, refresh and showClose are state shared with the inner and sibling
 * classes.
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
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.BannerPosition;
import com.calvoria.ij.api.ads.ABanner;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ad.view.AdNativeBanner;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ad.util.ResourceHelper;
import com.calvoria.ad.util.ScreenUtil;

import common.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public final class TTBanner2 extends ABanner {

    /**
     * Created in init and read by RefreshRunnable and RefreshHandler. It stays null if init
     * returned early for an empty app id; loadAd then reports an error and the timer chain does
     * nothing.
     */
    TTAdNative adNative;
    /**
     * The slot id from slot.getAdId(), set in init and sent with every request and report.
     */
    String codeId = "";
    /**
     * The ad last rendered, replaced on each successful load.
     */
    private TTNativeAd nativeAd = null;
    /**
     * Number of ads requested; onNativeAdLoad shows only the first one returned.
     */
    private int adCount = 1;
    /**
     * True from the start of each loadAd request until its first outcome. onError uses it to tell
     * a first failure, which goes to the listener, from a failure during auto-refresh, which is
     * retried after 30 s.
     */
    private boolean loading = true;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs
     * TTBanner2, so refresh posts and handleMessage run there.
     */
    Handler refreshHandler = new RefreshHandler(this);
    /**
     * Every postDelayed of this task is preceded by removeCallbacks, so reposting restarts the
     * timer instead of adding a second one.
     */
    Runnable refreshTask = new RefreshRunnable(this);
    /**
     * True from the first onDownloadActive until a failed, finished, paused or idle callback. It
     * limits progress toasts and drives the wait toast in TTBanner2InteractionListener.
     */
    boolean downloading = false;

    private TTBanner2() {}

    /**
     * Finds the container by id and adopts its positive layout height and width as the ad size. A
     * lookup or layout-params failure becomes an exception with a container-not-found message.
     * With a null activity the container stays null, and init's precondition check deals with it.
     */
    public TTBanner2(Activity activity, int containerId, boolean autoShow, String target, ADListener listener, AdSlotConfig ttSlot) throws Exception {
        try {
            // This runs before any field here is assigned, so its failure is only logged and
            // construction continues.
            this.clearBanner();
        } catch (Exception ee) {
            AdLogger.logError("ad", "initBannerTT.destory", ee);
        }
        this.slot = ttSlot;
        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;
        // 50 dp is the default banner height, replaced below by a positive container height.
        this.defaultHeight = DensityUtil.dp2px(this.activity, 50.0f);
        if (this.activity != null) {
            try {
                this.bannerContainer = this.activity.findViewById(containerId);
                if (this.bannerContainer != null) {
                    // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive, so such containers
                    // keep the default height and width.
                    int i = this.bannerContainer.getLayoutParams().height;
                    if (i > 0) {
                        this.defaultHeight = i;
                    }
                    i = this.bannerContainer.getLayoutParams().width;
                    if (i > 0) {
                        this.defaultWidth = i;
                    }
                }
            } catch (Exception ee) {
                this.bannerContainer = null;
                AdLogger.logError("ad", "initBannerTT", ee);
                throw new Exception("初始化失败,广告容器未找到");
            }
        }
        this.init();
    }

    /**
     * Uses the caller's container directly. A null container reaches init, whose precondition
     * check tells the listener and throws.
     */
    public TTBanner2(Activity activity, ViewGroup container, boolean autoShow, String target, ADListener listener, AdSlotConfig ttSlot) throws Exception {
        try {
            this.clearBanner();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        this.slot = ttSlot;
        this.activity = activity;
        this.autoShow = autoShow;
        this.bannerContainer = container;
        this.listener = listener;
        this.target = target;
        this.defaultHeight = DensityUtil.dp2px(this.activity, 50.0f);
        if (this.bannerContainer != null) {
            int i = this.bannerContainer.getLayoutParams().height;
            if (i > 0) {
                this.defaultHeight = i;
            }
            i = this.bannerContainer.getLayoutParams().width;
            if (i > 0) {
                this.defaultWidth = i;
            }
        }
        this.init();
    }

    /**
     * Creates its own FrameLayout and adds it over the activity's content with addContentView. The
     * layout is full width and the default height, pinned to the top or bottom edge, with distance
     * as the margin from that edge. Any position other than TOP is placed at the bottom.
     */
    public TTBanner2(Activity activity, BannerPosition bannerPosition, int distance, boolean autoShow, String target, ADListener listener, AdSlotConfig ttSlot) throws Exception {
        try {
            this.clearBanner();
        } catch (Exception ee) {
            AdLogger.logError("ad", "initBannerTT.destory", ee);
        }
        this.slot = ttSlot;
        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;
        this.defaultHeight = DensityUtil.dp2px(this.activity, 50.0f);
        if (this.activity != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.defaultHeight);
            int gravity = bannerPosition == BannerPosition.TOP ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            if (bannerPosition == BannerPosition.TOP) {
                layoutParams.topMargin = distance;
            } else {
                layoutParams.bottomMargin = distance;
            }
            layoutParams.gravity = gravity;
            this.bannerContainer = new FrameLayout(activity);
            this.activity.addContentView(this.bannerContainer, layoutParams);
            // Marks the container as owned by this banner, so clearBanner also detaches it from
            // its parent.
            this.isWindow = true;
        }
        this.init();
    }

    /**
     * Returns every descendant of view in depth-first pre-order, each child followed by its own
     * descendants; a non-ViewGroup yields an empty list. For a container A that holds B, where B
     * holds C, the result is [B, C].
     */
    private List collectChildViews(View view) {
        List views = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                views.add(child);
                views.addAll(collectChildViews(child));
            }
        }
        return views;
    }

    /**
     * Checks preconditions, then stops with an error to the listener when the stored APPID1
     * preference is empty. That early return happens only when a listener exists; without one,
     * setup goes on. It then reads the report flag, creates the ad client, copies the slot id and
     * close-button setting, and starts the first load.
     */
    private void init() throws Exception {
        this.checkPreconditions();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        if (DensityUtil.isEmpty(sharedPreferences.getString("APPID1", "")) && this.listener != null) {
            this.listener.onError(new ADError(-1, "网盟AppId空"));
            return;
        }
        this.isReport = ADShow.isRt(this.activity);
        this.adNative = TTAdSdk.getAdManager().createAdNative(this.activity);
        this.codeId = this.slot.getAdId();
        this.showClose = this.slot.getShowClose() == 1;
        this.checkPreconditions();
        this.loadAd();
    }

    /**
     * Like loadAd, but after notifying the listener it throws when the activity is not running or
     * there is no container.
     */
    private void reload() throws Exception {
        this.checkPreconditions();
        this.loadAd();
    }

    /**
     * Builds the request that RefreshHandler uses for timed reloads, with the same settings as
     * loadAd. Without an activity the image size stays 600x90. Otherwise the height is
     * defaultHeight and the width is defaultWidth, or the screen width when defaultWidth is not
     * positive. So a 1080 px screen with no set width and a 150 px container requests 1080x150.
     */
    AdSlot buildAdSlot() {
        int w = 600, h = 90;
        if (this.activity != null) {
            h = this.defaultHeight;
            w = this.defaultWidth <= 0 ? ScreenUtil.getScreenWidth(this.activity) : this.defaultWidth;
            Log.e("=========", w + ":" + h);
        }
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(w, h)
                .setAdCount(this.adCount);
        builder.setNativeAdType(1);
        builder.setCodeId(this.codeId);
        return builder.build();
    }

    /**
     * Stops pending refreshes and empties the container. When a banner was shown and the container
     * came from the position constructor, the container is also removed from its parent.
     * bannerView is then reset, so the style setters skip the old view. A container found by id or
     * passed in stays attached and empty.
     */
    private void clearBanner() throws Exception {
        if (this.refreshHandler != null) {
            this.refreshHandler.removeCallbacks(this.refreshTask);
        }
        if (this.bannerContainer != null) {
            this.bannerContainer.removeAllViews();
            if (this.bannerView != null) {
                if (this.isWindow) {
                    ViewParent parent = this.bannerContainer.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(this.bannerContainer);
                    }
                }
                this.bannerView = null;
            }
        }
    }

    /**
     * Tells the listener and throws when the activity is not running or there is no container. The
     * activity check comes first, so when both fail only that error is reported.
     */
    private void checkPreconditions() throws Exception {
        if (!DensityUtil.isActivityRunning(this.activity)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception ee = new Exception("Activity is not running");
            AdLogger.logError("ad", "adbannerTT.precondition", ee);
            throw ee;
        }
        if (this.bannerContainer == null) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "广告位置容器不能为null"));
            }
            Exception ee = new Exception("广告位置容器不能为null");
            AdLogger.logError("ad", "adbannerTT.precondition", ee);
            throw ee;
        }
    }

    /**
     * Handles the close button: it tells the listener, then clears the banner. If onClose or the
     * first clear throws, the clear runs again so the banner is still removed.
     */
    final class CloseClickListener implements View.OnClickListener {
        private ViewGroup container;
        private TTBanner2 outer = TTBanner2.this;
        private CloseClickListener(ViewGroup container) {}

        @Override
        public final void onClick(View v) {
            try {
                if (this.outer.listener != null) {
                    this.outer.listener.onClose();
                }
                this.outer.clearBanner();
            } catch (Exception ee) {
                AdLogger.logError("ad", "adnativecustombannerTT.closedClick", ee);
                try {
                    this.outer.clearBanner();
                } catch (Exception ee2) {
                    ee2.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives each load result, both from loadAd and from RefreshHandler's timed reloads, and
     * decides whether to show, report or retry.
     */
    final class LoadListener implements TTAdNative.NativeAdListener {
        final TTBanner2 outer = TTBanner2.this;

        @Override
        public final void onError(int code, String message) {
            this.outer.refreshHandler.removeCallbacks(outer.refreshTask);
            if (outer.isReport) {
                AdReporter.reportError(outer.activity, 2, 10, outer.codeId, message);
            }
            // Any positive code other than 20001 and 40020 goes straight to the listener with no
            // retry. Callbacks were removed above, so the refresh chain ends here.
            if (code != 20001 && code != 40020 && code > 0) {
                AdLogger.logError("ad", "banner没有原生自渲染", new Exception(code + message));
                if (this.outer.listener == null) return;
                this.outer.listener.onError(new ADError(code, message));
            } else {
                // A failure during an explicit load, or with refresh off, is final. Otherwise it
                // is a timed reload, so with refresh 60 the retry comes 30 s later rather than 60
                // s.
                if (this.outer.loading || this.outer.refresh == 0) {
                    this.outer.loading = false;
                    AdLogger.logError("ad", "banner没有原生自渲染", new Exception(code + message));
                    if (this.outer.listener == null) return;
                    this.outer.listener.onError(new ADError(code, message));
                    return;
                }
                try {
                    this.outer.refreshHandler.postDelayed(this.outer.refreshTask, 30000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void onNativeAdLoad(List<TTNativeAd> adList) {
            if (adList != null && adList.size() != 0) {
                this.outer.loading = false;
                if (this.outer.isReport) {
                    AdReporter.reportLoaded(this.outer.activity, 2, 10, this.outer.codeId);
                }
                // Only the first ad is used, even when more are returned.
                this.outer.nativeAd = adList.get(0);
                if (this.outer.bannerContainer != null) {
                    this.outer.bannerContainer.removeAllViews();
                }
                TTImage icon = this.outer.nativeAd.getIcon();
                List urls = new ArrayList();
                // The icon is preferred. If it is missing or invalid, the first entry of the image
                // list is used; with neither, the banner gets no images.
                if (icon != null && icon.isValid()) {
                    urls.add(icon.getImageUrl());
                } else {
                    List<TTImage> imageList = this.outer.nativeAd.getImageList();
                    if (imageList != null && !imageList.isEmpty()) {
                        icon = imageList.get(0);
                        if (icon != null) {
                            urls.add(icon.getImageUrl());
                        }
                    }
                }
                AdNativeBanner customBanner = new AdNativeBanner(this.outer.activity);
                customBanner.setHeight(this.outer.defaultHeight);
                customBanner.setTitle(this.outer.nativeAd.getTitle());
                customBanner.setText(this.outer.nativeAd.getDescription());
                customBanner.setTitleFontSize(this.outer.titleFontSize);
                customBanner.setSubtitleFontSize(this.outer.subtitleFontSize);
                customBanner.setTitleColor(this.outer.titleColor);
                customBanner.setSubtitleColor(this.outer.subtitleColor);
                if (urls.size() > 0) {
                    customBanner.setImages(urls);
                }
                customBanner.setLogoImage(this.outer.nativeAd.getAdLogo());
                customBanner.closeButton.setVisibility(this.outer.showClose ? View.VISIBLE : View.GONE);
                // The click listener is attached only when the button is visible; setShowClose
                // later attaches or removes it with the visibility.
                customBanner.closeButton.setOnClickListener(this.outer.showClose ? new CloseClickListener(customBanner) : null);
                // Download ads get the activity and a DownloadListener, which shows progress
                // toasts and sets the downloading flag read on click.
                if (this.outer.nativeAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    this.outer.nativeAd.setActivityForDownloadApp(this.outer.activity);
                    this.outer.nativeAd.setDownloadListener(new DownloadListener());
                }
                this.outer.bannerView = customBanner;
                try {
                    // A null or unparsable defaultBgColor makes parseColor throw, which leaves the
                    // background unchanged.
                    this.outer.bannerView.setBackgroundColor(Color.parseColor(this.outer.defaultBgColor));
                } catch (Exception ee) {}
                try {
                    // The default background image is looked up by name as a drawable. A failed
                    // lookup is only printed, and the banner shows without it.
                    final int resourceId = ResourceHelper.getInstance(this.outer.activity).getDrawableId(this.outer.defaultBgImage);
                    customBanner.bigImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    customBanner.setBigImage(resourceId);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                // Added at full width and defaultHeight, the same height set on the banner.
                this.outer.bannerContainer.addView(customBanner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.outer.defaultHeight));
                List clickViewList = new ArrayList();
                clickViewList.add(this.outer.bannerView);
                List creativeViewList = new ArrayList();
                creativeViewList.add(this.outer.bannerView);
                // The whole banner is both click area and creative area. Clicks are reported to
                // TTBanner2InteractionListener.
                this.outer.nativeAd.registerViewForInteraction((ViewGroup)this.outer.bannerView, clickViewList, creativeViewList, new TTBanner2InteractionListener(this));
                // Restarts the timer from this load: with refresh 45, the next reload is due 45
                // 000 ms after the banner appears.
                this.outer.refreshHandler.removeCallbacks(this.outer.refreshTask);
                if (this.outer.refresh > 0) {
                    this.outer.refreshHandler.postDelayed(this.outer.refreshTask, (this.outer.refresh * 1000));
                }
                // onSuccess fires on every successful load, timed reloads included.
                if (this.outer.listener != null && this.outer.activity != null) {
                    this.outer.listener.onSuccess();
                }
                // autoShow also records the last setVisible call, so a banner hidden with
                // setVisible(false) stays hidden after a reload.
                if (this.outer.autoShow) {
                    this.outer.setVisible(true);
                }
            } else {
                // With no ads and refresh off, the listener gets an error. With refresh on, a
                // retry is posted in 30 s, even on an explicit load, and the loading flag is left
                // as it was.
                try {
                    this.outer.refreshHandler.removeCallbacks(this.outer.refreshTask);
                    if (this.outer.refresh <= 0) {
                        AdLogger.logInfo("ad", "banner没有原生自渲染");
                        if (this.outer.listener != null) {
                            this.outer.listener.onError(new ADError(-1, "onNoAD"));
                        }
                    } else {
                        this.outer.refreshHandler.postDelayed(this.outer.refreshTask, 30000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows toasts for download progress and keeps downloading in step with it. The flag is set on
     * the first active callback and cleared on failure, completion, pause or idle; install events
     * are ignored.
     */
    final class DownloadListener implements TTAppDownloadListener {
        private TTBanner2 outer = TTBanner2.this;

        @Override
        public final void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Only the first progress callback of a download run shows a toast, however often
            // progress is reported.
            if (!this.outer.downloading) {
                this.outer.downloading = true;
                DensityUtil.showToast(this.outer.activity, "下载中...");
            }
        }

        @Override
        public final void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            DensityUtil.showToast(this.outer.activity, "下载失败");
            this.outer.downloading = false;
        }

        @Override
        public final void onDownloadFinished(long totalBytes, String fileName, String appName) {
            DensityUtil.showToast(this.outer.activity, "下载完成");
            this.outer.downloading = false;
        }

        @Override
        public final void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            DensityUtil.showToast(this.outer.activity, "下载暂停");
            this.outer.downloading = false;
        }

        @Override
        public final void onIdle() {
            this.outer.downloading = false;
        }

        @Override
        public final void onInstalled(String fileName, String appName) {}
    }

    /**
     * Starts an explicit load. It cancels pending refreshes, reports an error if the activity is
     * not running, sets loading, and requests one ad with the same slot settings as buildAdSlot.
     * Results arrive in a new LoadListener; without an ad client the listener gets an error
     * instead.
     */
    @Override
    public final void loadAd() {
        if (this.refreshHandler != null) {
            this.refreshHandler.removeCallbacks(this.refreshTask);
        }
        if (!DensityUtil.isActivityRunning(this.activity)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }
        this.loading = true;
        if (this.adNative != null) {
            if (this.isReport) {
                AdReporter.reportRequest(this.activity, 2, 10, this.codeId);
            }
            int w = 600, h = 90;
            if (this.activity != null) {
                h = this.defaultHeight;
                w = this.defaultWidth <= 0 ? ScreenUtil.getScreenWidth(this.activity) : this.defaultWidth;
                Log.e("=========", w + ":" + h);
            }
            AdSlot.Builder builder = new AdSlot.Builder()
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(w, h)
                    .setAdCount(this.adCount);
            builder.setNativeAdType(1);
            builder.setCodeId(this.codeId);
            this.adNative.loadNativeAd(builder.build(), new LoadListener());
            return;
        }
        if (this.listener != null) {
            this.listener.onError(new ADError(-1, "未创建对象"));
        }
    }

    /**
     * Runs clearBanner and logs any failure instead of throwing it.
     */
    @Override
    public final void removeBanner() {
        try {
            this.clearBanner();
        } catch (Exception e) {
            AdLogger.logError("ad", "remove banner", e);
        }
    }

    /**
     * Null or empty falls back to fully transparent. The value is kept for later banners and
     * applied now if one is shown; an unparsable color is ignored.
     */
    @Override
    public final void setBackgroupColor(String defaultBgColor) {
        this.defaultBgColor = DensityUtil.isEmpty(defaultBgColor) ? "#00000000" : defaultBgColor;
        if (this.bannerView != null) {
            try {
                this.bannerView.setBackgroundColor(Color.parseColor(this.defaultBgColor));
            } catch (Exception ee) {}
        }
    }

    /**
     * Clamps the interval to 30 to 120 s, with 0 meaning off: 10 becomes 30, 200 becomes 120, and
     * -5 becomes 30. The early return compares the raw argument with the stored clamped value. So
     * calling setRefresh(10) twice reschedules both times, because 10 differs from the stored 30.
     */
    @Override
    public final void setRefresh(int refresh) {
        if (refresh == this.refresh) {
            return;
        }
        this.refresh = refresh;
        if (this.refresh < 30 && this.refresh != 0) {
            this.refresh = 30;
        }
        if (this.refresh > 120) {
            this.refresh = 120;
        }
        // With a banner shown, the timer restarts now with the new interval. Without one, the
        // value is used after the next successful load.
        if (this.bannerView != null) {
            this.refreshHandler.removeCallbacks(this.refreshTask);
            if (this.refresh > 0) {
                this.refreshHandler.postDelayed(this.refreshTask, (this.refresh * 1000));
            }
        }
    }

    /**
     * Kept for later loads and applied to the current AdNativeBanner, setting the button's
     * visibility and click listener together.
     */
    @Override
    public final void setShowClose(boolean showClose) {
        this.showClose = showClose;
        if (this.bannerView != null) {
            try {
                if (this.bannerView instanceof AdNativeBanner) {
                    ((AdNativeBanner)this.bannerView).closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
                    ((AdNativeBanner)this.bannerView).closeButton.setOnClickListener(showClose ? new CloseClickListener((AdNativeBanner)this.bannerView) : null);
                }
            } catch (Exception ee) {
                ee.printStackTrace();
                AdLogger.logError("ad", "banner setShowClose:", ee);
            }
        }
    }

    /**
     * Like the other style setters below, this stores the value for banners built in
     * onNativeAdLoad and applies it to the current AdNativeBanner, if any.
     */
    @Override
    public final void setSubtitleColor(String color) {
        this.subtitleColor = color;
        if (this.bannerView != null) {
            if (this.bannerView instanceof AdNativeBanner) {
                ((AdNativeBanner)this.bannerView).setSubtitleColor(color);
            }
        }
    }

    @Override
    public final void setSubtitleFontSize(float size) {
        this.subtitleFontSize = size;
        if (this.bannerView != null) {
            if (this.bannerView instanceof AdNativeBanner) {
                ((AdNativeBanner)this.bannerView).setSubtitleFontSize(size);
            }
        }
    }

    @Override
    public final void setTitleColor(String color) {
        this.titleColor = color;
        if (this.bannerView != null) {
            if (this.bannerView instanceof AdNativeBanner) {
                ((AdNativeBanner)this.bannerView).setTitleColor(color);
            }
        }
    }

    @Override
    public final void setTitleFontSize(float size) {
        this.titleFontSize = size;
        if (this.bannerView != null) {
            if (this.bannerView instanceof AdNativeBanner) {
                ((AdNativeBanner)this.bannerView).setTitleFontSize(size);
            }
        }
    }

    /**
     * Also updates autoShow, so reloads keep this visibility. Each call with true reports a show
     * when reporting is on. Hiding uses GONE, so the container takes no layout space.
     */
    @Override
    public final void setVisible(boolean visible) {
        this.autoShow = visible;
        if (this.isReport) {
            if (visible) {
                AdReporter.reportShow(this.activity, 2, 10, this.codeId);
            }
        }
        if (this.bannerContainer != null) {
            this.bannerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
