/*
 * Loads template-rendered native ads through the openadsdk express-ad API and shows them stacked
 * in a view container. Either constructor stores sizing and flags, checks that an app id is stored
 * in default preferences, creates the ad loader and posts a delayed load task onto the container.
 * loadAd builds an AdSlot from the requested size and count and hands results to onAdsLoaded,
 * which replaces the held ads, builds a vertical holder and starts rendering each ad. Each ad's
 * NativeCustomTTInteractionListener attaches its rendered view, while close buttons, download
 * toasts and reporting share this object's fields. destroy detaches the views and destroys every
 * held ad.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ad.util.ScreenUtil;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADNativeCustomListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.ANativeCustom;

import common.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲模板渲染原生广告
 */
public final class NativeCustomTT extends ANativeCustom {

    /**
     * Ads currently shown; releaseAds destroys every entry, and the close handler removes and
     * destroys single entries, so an ad's position here is the index onClose reports.
     */
    private List<TTNativeExpressAd> ads = new ArrayList();
    /**
     * Created only after the app id check passes; loadAd skips the request and onAdsLoaded skips
     * its listener callbacks while this is null.
     */
    private TTAdNative adNative;

    String codeId = "";

    /**
     * Number of ads to request; the constructors turn zero or negative into 1, e.g. 0 becomes 1,
     * while loadAd stores its argument as given.
     */
    int adCount = 1;

    /**
     * Shared by all download ads of this instance: set on the first active-download callback so
     * the progress toast shows once, cleared when a download fails, finishes, pauses or goes idle,
     * and read on click to show a wait message.
     */
    boolean downloading = false;


    /**
     * Overlay form: builds its own white FrameLayout, centred with the given dp margins, adds it
     * on top of the activity content and sets isWindow so destroy later detaches it from its
     * parent. No container is built when the activity is null.
     */
    public NativeCustomTT(Activity context, int width, int height, int leftMargin, int topMargin, boolean autoShow, boolean canClosed, int adCount, String target, ADNativeCustomListener listener, AdSlotConfig slot) throws Exception {
        try {
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.slot = slot;

        this.width = width;
        this.height = height;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.activity = context;
        this.autoShow = autoShow;
        this.adCount = adCount <= 0 ? 1 : adCount;
        this.canClosed = canClosed;
        this.listener = listener;
        this.target = target;
        isReport = ADShow.isRt(context);


        if (this.activity != null) {
            FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootParam.topMargin = DensityUtil.dp2px(context, topMargin);
            rootParam.leftMargin = DensityUtil.dp2px(context, leftMargin);
            rootParam.gravity = Gravity.CENTER;
            container = new FrameLayout(this.activity);
            container.setBackgroundColor(Color.parseColor("#ffffff"));
            this.activity.addContentView(container, rootParam);
            isWindow = true;
        }

        // 未配置网盟AppId时直接回调错误
        if (context != null && DensityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString("APPID1", ""))
                && this.listener != null) {
            this.listener.onError(new ADError(-1, "网盟AppId空"));
            // Without the app id no loader is created and no load is posted, so the object stays
            // inert; when no listener is set this check does not apply and loading continues.
            return;
        }
        isReport = ADShow.isRt(context);
        adNative = TTAdSdk.getAdManager().createAdNative(context);
        // initAd needs a non-null container; it posts the first load instead of loading here.
        initAd(container);
    }

    /**
     * Embedded form: ads go straight into the caller's container, isWindow stays false so destroy
     * only empties it, and no margins are applied.
     */
    public NativeCustomTT(Activity context, int width, int height, ViewGroup container1, boolean autoShow, boolean canClosed, int adCount, String target, ADNativeCustomListener listener, AdSlotConfig slot) throws Exception {
        try {
            destroy();
        } catch (Exception e) {
            AdLogger.logError("ad", "initNativeCustomTT.destory", e);
        }

        this.slot = slot;

        this.width = width;
        this.height = height;
        this.activity = context;
        this.autoShow = autoShow;
        this.container = container1;
        this.adCount = adCount <= 0 ? 1 : adCount;
        this.canClosed = canClosed;
        this.listener = listener;
        this.target = target;
        isReport = ADShow.isRt(context);


        // 未配置网盟AppId时直接回调错误
        if (context != null && DensityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString("APPID1", ""))
                && this.listener != null) {
            this.listener.onError(new ADError(-1, "网盟AppId空"));
            return;
        }
        isReport = ADShow.isRt(context);
        adNative = TTAdSdk.getAdManager().createAdNative(context);
        initAd(container1);
    }

    /**
     * Reads the ad unit id from the slot config, validates activity and container, then posts
     * NativeCustomTTLoadTask with a 100 ms delay on the container, so the request starts from the
     * container's message queue after construction has finished.
     */
    private void initAd(ViewGroup container) throws Exception {
        codeId = this.slot.getAdId();
        checkPreconditions();
        container.postDelayed(new NativeCustomTTLoadTask(this), 100);
    }

    /**
     * Load callback: destroys the previous ads, stores the new ones, builds a vertical holder in
     * the container and starts rendering each ad; views are added later by each ad's interaction
     * listener. Exceptions are only logged, so a failed precondition leaves the listener with just
     * its onError call.
     */
    private synchronized void onAdsLoaded(List<TTNativeExpressAd> ads) {
        // Must run before the list is refilled, otherwise old ads would be dropped from the list
        // without being destroyed.
        releaseAds();
        try {
            checkPreconditions();

            // 自动显示
            if (container != null && autoShow) {
                container.setVisibility(View.VISIBLE);
            }
            if (container != null && container.getChildCount() > 0)
                container.removeAllViews();
            // Keeps the existing list object, which close handlers read through their outer
            // reference.
            if (this.ads == null) {
                this.ads = ads;
            } else {
                this.ads.clear();
                this.ads.addAll(ads);
            }

            if (isReport) {
                AdReporter.reportLoaded(activity, 2, 13, codeId);
            }

            if (container != null) {
                LinearLayout lay = new LinearLayout(activity);
                lay.setOrientation(LinearLayout.VERTICAL);
                lay.setGravity(Gravity.CENTER_HORIZONTAL);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // In overlay mode the stack sits inside a ScrollView so several ads can scroll; an
                // embedded container receives the holder directly.
                if (isWindow) {
                    ScrollView sv = new ScrollView(activity);
                    container.addView(sv);
                    sv.addView(lay, layoutParams);
                } else {
                    container.addView(lay, layoutParams);
                }
                for (final TTNativeExpressAd ad : ads) {

                    // The listener is set before render so render results reach it, and it appends
                    // the finished view to lay.
                    ad.setExpressInteractionListener(new NativeCustomTTInteractionListener(this, ad, lay));
                    ad.render();


                    // Only download-type ads get a download listener, which drives the shared
                    // downloading flag.
                    if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        ad.setDownloadListener(new NativeCustomTT.DownloadListener());
                    }


                    // Runs once per ad, so with reporting on a show report is sent for each loaded
                    // ad.
                    if (autoShow) {
                        setVisible(true);
                    }

                }
                // Success is signalled once rendering has been started for all ads, not once their
                // views exist.
                if (listener != null && adNative != null) {
                    listener.onSuccess();
                }
            } else {
                if (listener != null && adNative != null) {
                    listener.onError(new ADError(-1, "广告容器为null"));
                }
                try {
                    destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            AdLogger.logError("ad", "addAd", e);
        }
    }

    /**
     * Per-banner size: -1 and -2 map to MATCH_PARENT and WRAP_CONTENT, positive values are dp
     * converted to pixels, anything else keeps full width and wrap height; e.g. width 320, height
     * -2 gives dp2px(320) wide and wrap-content high.
     */
    ViewGroup.LayoutParams buildLayoutParams() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (width == -1) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (width == -2) {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (width > 0) {
            lp.width = DensityUtil.dp2px(activity, width);
        }
        if (height == -1) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (height == -2) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (height > 0) {
            lp.height = DensityUtil.dp2px(activity, height);
        }
        return lp;
    }

    private void reloadAd(ViewGroup container) throws Exception {
        checkPreconditions();
        container.postDelayed(new NativeCustomTTLoadTask(this), 100);
    }

    /**
     * Adds a 30 dp round, semi-transparent close mark in the parent's top-right corner, 2 dp in
     * from both edges, over the ad view added before it, and returns it so the caller can attach a
     * click handler.
     */
    TextView createCloseButton(ViewGroup parent) {
        TextView bv = new TextView(activity);
        bv.setTextColor(Color.WHITE);
        bv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        bv.setText("╳");
        bv.setGravity(Gravity.CENTER);
        GradientDrawable bgCircle = new GradientDrawable();
        bgCircle.setShape(GradientDrawable.OVAL); // 设置形状为圆形
        bgCircle.setColor(Color.parseColor("#4D000000")); // 设置背景色为半透明黑色
        // 设置圆角半径
        bgCircle.setCornerRadius(DensityUtil.dp2px(activity, 15.0F));
        // setBackground needs API 16; older versions fall back to the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bv.setBackground(bgCircle);
        } else {
            bv.setBackgroundDrawable(bgCircle);
        }
        int closeButtonSize = DensityUtil.dp2px(activity, 30.0F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(closeButtonSize, closeButtonSize);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.topMargin = DensityUtil.dp2px(activity, 2.0F);
        params.rightMargin = DensityUtil.dp2px(activity, 2.0F);
        parent.addView(bv, params);
        return bv;
    }

    /**
     * Destroys every held ad and empties the list; errors are logged so callers such as destroy
     * still complete.
     */
    private synchronized void releaseAds() {
        if (this.ads != null) {
            try {
                for (TTNativeExpressAd ad : ads) {
                    if (ad != null)
                        ad.destroy();
                }
                ads.clear();
            } catch (Exception e) {
                AdLogger.logError("ad", "destroy", e);
            }
        }
    }

    /**
     * Checks activity first, then container; on a missing one it notifies the listener and throws,
     * and callers either propagate the exception or log it.
     */
    private void checkPreconditions() throws Exception {
        if (activity == null) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity不能为null"));
            }
            Exception e = new Exception("Activity不能为null");
            AdLogger.logError("ad", "adnativecustomTT.precondition", e);
            throw e;
        }


        if (container == null) {
            if (listener != null) {
                listener.onError(new ADError(-1, "广告位置容器不能为null"));
            }
            Exception e = new Exception("广告容器不能为null");
            AdLogger.logError("ad", "adnativecustomTT.precondition", e);
            throw e;
        }
    }

    /**
     * Empties the container and, for an overlay, detaches it from the activity content; ads are
     * released in finally so they are destroyed even if view removal fails.
     */
    @Override
    public final void destroy() {
        try {
            if (container != null) {
                container.removeAllViews();
                if (isWindow) {
                    ViewGroup parent = (ViewGroup) container.getParent();
                    if (parent != null) {
                        parent.removeView(container);
                    }
                }
            }
        } catch (Exception e) {
            AdLogger.logError("ad", "destory", e);
        } finally {
            releaseAds();
        }
    }


    /**
     * Receives the load result; errors are logged with code and message joined, reported, then
     * passed on with the SDK code unchanged.
     */
    final class AdLoadListener implements TTAdNative.NativeExpressAdListener {
        private NativeCustomTT outer = NativeCustomTT.this;

        @Override
        public final void onError(int code, String message) {
            AdLogger.logError("ad", "adnativecustomExpTT.onADError", new Exception(
                    code + message
            ));
            if (this.outer.isReport) {
                AdReporter.reportError(this.outer.activity, 2, 13, this.outer.codeId, message);
            }
            if (outer.listener != null) {
                outer.listener.onError(new ADError(code, message));
            }
        }

        @Override
        public final void onNativeExpressAdLoad(List ads) {
            // The raw list goes straight to onAdsLoaded.
            outer.onAdsLoaded(ads);
        }
    }


    /**
     * Close handler for one banner: tells the listener which index closed, drops and destroys that
     * ad, and tears down the whole view when none remain.
     */
    final class CloseClickListener implements View.OnClickListener {
        private NativeCustomTT outer = NativeCustomTT.this;
        private ViewGroup banner;
        private TTNativeExpressAd ad;
        private boolean handled;

        CloseClickListener(ViewGroup banner, TTNativeExpressAd tView) {
            this.banner = banner;
            this.ad = tView;
        }

        final public void onClick(View v) {
            try {
                if (banner != null && outer.ads != null && ad != null) {
                    // The index is taken before removal; e.g. closing the second of three ads
                    // reports 1.
                    if (outer.listener != null && outer.ads.contains(ad)) {
                        outer.listener.onClose(outer.ads.indexOf(ad), banner);
                    }

                    // remove succeeds only on the first close, so a repeated click neither
                    // destroys the ad twice nor reports it again.
                    if (outer.ads.remove(ad)) {
                        // Out of the list, releaseAds would never release it.
                        ad.destroy();
                        // Closing the last ad empties the container and, for an overlay, removes
                        // the overlay itself.
                        if (outer.ads.size() == 0) {
                            outer.destroy();
                        } else {
                            // Otherwise only this banner leaves its parent, the vertical holder,
                            // and the other ads stay.
                            ViewGroup vg = (ViewGroup) banner.getParent();
                            if (vg.getChildCount() > 0) {
                                vg.removeView(banner);
                            } else {
                                outer.destroy();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AdLogger.logError("ad", "adnativecustomTT.closedClick", e);
                // On any failure everything is torn down instead of leaving a half-closed stack.
                try {
                    outer.destroy();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

    }


    /**
     * Toasts download progress for download-type ads and keeps the shared downloading flag in
     * step.
     */
    final class DownloadListener implements TTAppDownloadListener {
        private NativeCustomTT outer = NativeCustomTT.this;


        @Override
        public final void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Active callbacks repeat during a download; the flag limits the toast to the first
            // one.
            if (!outer.downloading) {
                outer.downloading = true;
                DensityUtil.showToast(outer.activity, "下载中...");
            }
        }


        @Override
        public final void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            DensityUtil.showToast(outer.activity, "下载失败");
            outer.downloading = false;
        }

        @Override
        public final void onDownloadFinished(long totalBytes, String fileName, String appName) {
            DensityUtil.showToast(outer.activity, "下载完成");
            outer.downloading = false;
        }

        @Override
        public final void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            DensityUtil.showToast(outer.activity, "下载暂停");
            outer.downloading = false;
        }

        @Override
        public final void onIdle() {
            outer.downloading = false;
        }

        @Override
        public final void onInstalled(String fileName, String appName) {

        }
    }

    /**
     * Hides the container first when not auto-showing, so it stays hidden until setVisible(true);
     * then validates, reports the request and starts an asynchronous load whose result reaches
     * AdLoadListener. Precondition failures are logged, not rethrown.
     */
    @Override
    public final void loadAd(int count) {
        if (!autoShow) {
            setVisible(false);
        }
        // Stored as given; the load task passes the stored value back in.
        this.adCount = count;
        try {
            checkPreconditions();
            if (this.adNative != null) {
                if (isReport) {
                    AdReporter.reportRequest(activity, 2, 13, codeId);
                }
                adNative.loadNativeExpressAd(buildAdSlot(), new NativeCustomTT.AdLoadListener());
            }

        } catch (Exception e) {
            AdLogger.logError("ad", "NativeCustomTT.loadAd", e);
        }
    }

    /**
     * Only the visible case sends a show report, and nothing happens without a container.
     */
    @Override
    public final void setVisible(boolean visible) {
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                if (isReport) {
                    AdReporter.reportShow(activity, 2, 13, codeId);
                }
            }
        }
    }


    /**
     * Derives requested sizes in pixels, then converts the template size back to dp. Width -1
     * takes the screen width, -2 or 0 the screen width less 100 pixels, other values are dp
     * converted; e.g. a 1080 px screen and width -2 give 980. Height -1 takes the screen height,
     * -2 or 0 sends template height 0 and keeps image height 600, other values are dp converted.
     */
    private AdSlot buildAdSlot() {
        int expressWidth = 600;
        int expressHeight = 600;
        int pixelWidth = 0;
        // 图片接收高度，自适应高度时保持 600
        int imageHeight = 600;
        // With a null activity the pixel sizes keep their 600 defaults.
        if (activity != null) {
            if (this.width == -1) {
                pixelWidth = ScreenUtil.getScreenWidth(activity);
                expressWidth = pixelWidth;
            } else if (this.width == -2 || this.width == 0) {
                pixelWidth = ScreenUtil.getScreenWidth(activity) - 100;
                expressWidth = pixelWidth;
            } else {
                pixelWidth = DensityUtil.dp2px(activity, this.width);
                expressWidth = pixelWidth;
            }
            if (this.height == -1) {
                imageHeight = ScreenUtil.getScreenHeight(activity);
                expressHeight = imageHeight;
            } else if (this.height == -2 || this.height == 0) {
                expressHeight = 0;
            } else {
                imageHeight = DensityUtil.dp2px(activity, this.height);
                expressHeight = imageHeight;
            }
        }
        AdSlot.Builder builder = new AdSlot.Builder()
                // 控制是否优先请求深层链接
                .setSupportDeepLink(true)
                .setImageAcceptedSize(expressWidth, imageHeight)
                // 设置创建数量
                .setAdCount(adCount);

        // 设置模版渲染后的view大小
        builder.setExpressViewAcceptedSize(
                DensityUtil.px2dp(activity, expressWidth) ,
                DensityUtil.px2dp(activity, expressHeight));
        // The unit id is the one initAd read from the slot config.
        builder.setCodeId(codeId);
        return builder.build();
    }

}
