/*
 * Loads one native ad through the TTAdSdk native API, renders it into a custom view and shows it
 * in a dimmed, non-cancelable dialog as an interstitial. Construction checks the app id and the
 * running activity, then posts a delayed load task. loadAd clears earlier state and sends the
 * request, and AdLoadCallback hands the result to renderAd. renderAd picks a layout by image mode,
 * adds a close button and registers the view for clicks. show posts a ShowRunnable to the UI
 * thread. The container, dialog, nativeAd and downloading fields are shared state: dismissAd
 * resets them, and the inner listeners read or write them.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ad.view.AdNative1Image2Text;
import com.calvoria.ad.view.AdNative2Image2Text;
import com.calvoria.ad.view.AdNative3Image;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.AInterstitial;
import com.qq.e.ads.nativ.ADSize;

import common.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲原生插屏自渲染
 */
public final class NativeInterstitialAd extends AInterstitial {

    /**
     * Dialog hosting the container; showDialog replaces it on each show, and dismissAd dismisses
     * and nulls it.
     */
    Dialog dialog;
    /**
     * Ad slot id from the config; sent with every report and set as the code id of each AdSlot
     * request.
     */
    String codeId = "";
    /**
     * Stays null when the constructor returns early on an empty app id, which makes loadAd do
     * nothing and suppresses the listener callbacks in renderAd.
     */
    private TTAdNative adLoader;
    /**
     * Ad currently rendered; only the first entry of a loaded list is kept.
     */
    private TTNativeAd nativeAd;
    /**
     * Number of ads asked for per request; renderAd uses only the first.
     */
    private int adCount = 1;
    /**
     * True between a download's first active callback and a pause, failure, finish or idle
     * callback; AdInteractionCallback reads it to warn about repeated clicks.
     */
    boolean downloading = false;

    /**
     * Fields are assigned before the app-id check so the listener can be reached.
     * checkActivityRunning throws out of the constructor after notifying the listener when the
     * activity is not running. The 100 ms delayed post runs on the calling thread's Looper, which
     * new Handler() requires to exist.
     */
    public NativeInterstitialAd(final Activity activity,
                                boolean showAdOnLoaded, String eventLabel, ADListener listener,
                                com.calvoria.ads.select.AdSlotConfig adSlotConfig)
            throws Exception
    {

        try {
            // Runs before any field is set, so it only clears whatever the inherited container and
            // dialog already hold.
            dismissAd();
        } catch (Exception e) {
            AdLogger.logError("ad",
                    "initInterstitialTT.destory",
                    e);
        }

        this.slot = adSlotConfig;
        this.activity = activity;
        this.autoShow = showAdOnLoaded;
        this.listener = listener;
        this.target = eventLabel;

        if (activity != null) {
            // An empty or missing APPID1 preference aborts construction only when a listener is
            // present to be told; without one, setup continues.
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            final String AppId1 = prefs.getString("APPID1", "");
            if (DensityUtil.isEmpty(AppId1) && listener != null) {
                listener.onError(new ADError(-1, "网盟AppId空"));
                return;
            }
        }

        isReport = ADShow.isRt(activity);
        adLoader = TTAdSdk.getAdManager().createAdNative(activity);
        codeId = adSlotConfig.getAdId();
        // Second reset after the fields are set, so the next render builds a fresh container.
        dismissAd();
        checkActivityRunning();
        new Handler().postDelayed(new NativeInterstitialAdLoadTask(this), 100);
    }

    /**
     * Adds a 30 dp round, translucent black button with a white cross to the top-right corner of
     * the given view, 2 dp in from both edges, and returns it so the caller can attach the click
     * handler.
     */
    private TextView createCloseButton(ViewGroup viewGroup) {
        final TextView closeButton = new TextView(activity);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        closeButton.setText("\u2573");
        closeButton.setGravity(Gravity.CENTER);
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.OVAL);
        shapeDrawable.setColor(Color.parseColor("#4D000000"));
        shapeDrawable.setCornerRadius(DensityUtil.dp2px(activity, 15));
        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeButton.setBackground(shapeDrawable);
        } else {
            closeButton.setBackgroundDrawable(shapeDrawable);
        }
        int btnSize = DensityUtil.dp2px(activity, 30);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(btnSize, btnSize);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.topMargin = DensityUtil.dp2px(activity, 2);
        params.rightMargin = DensityUtil.dp2px(activity, 2);
        viewGroup.addView(closeButton, params);
        return closeButton;
    }

    /**
     * Repeats the constructor's reset, check and delayed post for a new load on the existing
     * instance.
     */
    private void reload() throws Exception {
        dismissAd();
        checkActivityRunning();
        new Handler().postDelayed(new NativeInterstitialAdLoadTask(this), 100);
    }

    /**
     * Receives the result of loadNativeAd: success goes straight to renderAd, and failure is
     * logged, reported and passed on through a posted ErrorPostRunnable.
     */
    final class AdLoadCallback implements TTAdNative.NativeAdListener {
        final NativeInterstitialAd outer = NativeInterstitialAd.this;

        @Override
        public final void onError(int code, String message) {
            AdLogger.logError("ad", "adinterstitialTT.onNoAD无原生自渲染。", new Exception(code + message));

            if (isReport) {
                AdReporter.reportError(activity, 2, 12, codeId, message);
            }

            // new Handler() binds to this thread's Looper, so the error is handled in a later
            // message rather than inside this callback.
            new Handler().post(new ErrorPostRunnable(this, code, message));
        }

        @Override
        public final void onNativeAdLoad(List<TTNativeAd> list) {
            renderAd(list);
        }
    }

    /**
     * Renders the first ad into the container. Any exception, including one from an empty or null
     * list, is logged and sent to the listener's onError. A non-running activity is the exception:
     * checkActivityRunning reports it first.
     */
    private synchronized void renderAd(List<TTNativeAd> list) {
        try {
            checkActivityRunning();

            // The loaded report goes out before the list is inspected, so it is sent even when the
            // list turns out empty.
            if (isReport) {
                AdReporter.reportLoaded(activity, 2, 12, codeId);
            }

            //暂时只获取一个广告数据
            if (container == null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                container = new FrameLayout(activity);
            }
            // Clears views left from an earlier render when the container was kept.
            if (container != null && container.getChildCount() > 0) {
                container.removeAllViews();
            }
            nativeAd = null;
            // An empty list throws here, and the catch below turns that into a listener error.
            nativeAd = list.get(0);

            if (container != null) {
                if (nativeAd != null) {
                    TTNativeAd metaNativeAD = nativeAd;
                    List<TTImage> imgs = nativeAd.getImageList();
                    ViewGroup customView;

                    // Group-image ads get the three-image view with every valid image URL.
                    // Small-image ads get the one-image layout, and any other mode gets the
                    // big-image layout; these two use only the first valid image.
                    if (metaNativeAD.getImageMode() == TTAdConstant.IMAGE_MODE_GROUP_IMG) {
                        List<String> imgList = new ArrayList<String>();
                        // Null or invalid entries are dropped, so the view may receive fewer URLs
                        // than the ad lists.
                        for (TTImage img : imgs) {
                            if (img != null && img.isValid()) {
                                imgList.add(img.getImageUrl());
                            }
                        }

                        AdNative3Image customTTAdView = new AdNative3Image(activity);
                        customTTAdView.setText(metaNativeAD.getDescription());
                        customTTAdView.setTitle(metaNativeAD.getTitle());
                        customTTAdView.setImages(imgList);
                        customTTAdView.setLogoImage(metaNativeAD.getAdLogo());
                        // Each layout's own close button is hidden because createCloseButton adds
                        // a shared one below.
                        customTTAdView.closeButton.setVisibility(View.GONE);
                        customView = customTTAdView;
                    } else {
                        if (metaNativeAD.getImageMode() == TTAdConstant.IMAGE_MODE_SMALL_IMG) {
                            AdNative1Image2Text customTTAdView = new AdNative1Image2Text(activity);
                            customView = customTTAdView;
                            for (TTImage img : imgs) {
                                if (img != null && img.isValid()) {
                                    customTTAdView.setBigImage(img.getImageUrl());
                                    break;
                                }
                            }
                            customTTAdView.setLogoImage(metaNativeAD.getAdLogo());
                            customTTAdView.setTitle(metaNativeAD.getTitle());
                            customTTAdView.setText(metaNativeAD.getDescription());
                            customTTAdView.closeButton.setVisibility(View.GONE);
                        } else {
                            AdNative2Image2Text customTTAdView = new AdNative2Image2Text(activity);
                            customView = customTTAdView;
                            customTTAdView.setTitle(metaNativeAD.getTitle());
                            customTTAdView.setText(metaNativeAD.getDescription());
                            for (TTImage img : imgs) {
                                if (img != null && img.isValid()) {
                                    customTTAdView.setBigImage(img.getImageUrl());
                                    break;
                                }
                            }
                            customTTAdView.setLogoImage(metaNativeAD.getAdLogo());
                            // The media view is hidden and the big image shown, so every mode
                            // other than group or small images is displayed as a still image.
                            customTTAdView.mediaView.setVisibility(View.GONE);
                            customTTAdView.bigImageView.setVisibility(View.VISIBLE);
                            customTTAdView.closeButton.setVisibility(View.GONE);
                        }
                    }

                    if (container != null && container.getChildCount() > 0) {
                        container.removeAllViews();
                    }
                    // The close button is added inside the ad view, so it goes away with it when
                    // the container is cleared.
                    TextView closeBtn = createCloseButton(customView);
                    closeBtn.setOnClickListener(new CloseClickListener(
                            customView));
                    // Width comes from buildAdSize and is converted from dp to pixels; height
                    // wraps the content.
                    ViewGroup.LayoutParams style = buildLayoutParams();
                    container.addView(customView, style);
                    customView.setBackgroundResource(android.R.color.white);

                    // Download ads need the activity for the download flow and report progress to
                    // DownloadListener, which drives the downloading flag.
                    if (nativeAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        nativeAd.setActivityForDownloadApp(activity);
                        nativeAd.setDownloadListener(new DownloadListener());
                    }

                    // The whole ad view serves as both the normal click area and the creative
                    // click area.
                    List<View> clickVs = new ArrayList<View>();
                    clickVs.add(customView);
                    List<View> creativeVs = new ArrayList<View>();
                    creativeVs.add(customView);

                    // 这个View直接放成功了的View替换就可以了
                    nativeAd.registerViewForInteraction(customView, clickVs,
                            creativeVs,
                            new AdInteractionCallback(this));

                    // With autoShow the dialog is requested right after rendering; otherwise the
                    // caller must call show.
                    if (autoShow) {
                        show();
                    }
                }

                // onSuccess is sent whenever a container exists, after any show request, and only
                // while adLoader is set.
                if (listener != null && adLoader != null) {
                    listener.onSuccess();
                }
            } else {
                if (listener != null && adLoader != null) {
                    listener.onError(new ADError(-1, "广告容器为null"));
                }

                try {
                    dismissAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            AdLogger.logError("ad", "addAd", ex);
            // checkActivityRunning has told the listener already; any other failure has not.
            if (listener != null && adLoader != null && DensityUtil.isActivityRunning(activity)) {
                listener.onError(new ADError(-1, ex.toString()));
            }
        }
    }

    /**
     * Takes the screen width in dp in portrait, or the height in landscape, rounds it and
     * subtracts 30. Without an activity or a known orientation it starts from 340, giving 310.
     * Example: portrait, 1080 px at density 3.0 gives 360 + 0.5, truncated to 360, then 330 dp.
     */
    private ADSize buildAdSize() {
        int width = 340;
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int ori = activity.getResources().getConfiguration().orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                width = (int) ((dm.heightPixels / dm.density) + .5f);
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                width = (int) ((dm.widthPixels / dm.density) + .5f);
            }
        }
        width = width - 30;
        return new ADSize(width, ADSize.AUTO_HEIGHT);
    }

    /**
     * Asks for a square image sized to the screen width in portrait, or height in landscape, less
     * 100 px; 1080 px in portrait gives 980 × 980. Without an activity or orientation it keeps 600
     * × 600. The slot requests adCount interaction-type native ads with deep links supported,
     * under codeId.
     */
    private AdSlot buildAdSlot() {
        //设置广告图片的大小
        int expectedWidth = 600;
        int expectedHeight = 600;
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int ori = activity.getResources().getConfiguration().orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                expectedWidth = dm.heightPixels - 100;
                expectedHeight = expectedWidth;
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                expectedWidth = dm.widthPixels - 100;
                expectedHeight = expectedWidth;
            }
        }
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(expectedWidth, expectedHeight)
                //广告数量
                .setAdCount(adCount);

        builder.setNativeAdType(AdSlot.TYPE_INTERACTION_AD);

        builder.setCodeId(this.codeId);
        return builder.build();
    }

    /**
     * Maps the dp width from buildAdSize onto layout params. The MATCH_PARENT and WRAP_CONTENT
     * constants pass through and a positive width is converted to pixels. Any other value keeps
     * the initial MATCH_PARENT.
     */
    private ViewGroup.LayoutParams buildLayoutParams() {
        ADSize adSize = buildAdSize();
        int width = adSize.getWidth();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (width > 0) {
            lp.width = DensityUtil.dp2px(activity, width);
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return lp;
    }

    /**
     * Tells the listener the ad closed, then tears it down; a failed dismiss is logged and tried
     * once more, and a second failure is only printed.
     */
    final class CloseClickListener implements View.OnClickListener {
        private NativeInterstitialAd owner;
        private ViewGroup group;

        CloseClickListener(ViewGroup group) {
            this.owner = NativeInterstitialAd.this;
        }

        @Override
        public final void onClick(View closeButton) {
            if (owner.listener != null)
                owner.listener.onClose();
            try {
                owner.dismissAd();
            } catch (Exception e) {
                AdLogger.logError("ad", "adnativecustomTT.closedClick",
                        e);
                try {
                    owner.dismissAd();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces any showing dialog with a new one that the back key and outside touches cannot
     * close, so the ad's close button is the way out.
     */
    void showDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // A window feature must be requested before content is added, so this precedes show and
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // A second show finds the container still in the previous dialog's content view.
        if (container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        // The container becomes the dialog's whole content; adding it while it still had a parent
        // would throw IllegalStateException.
        dialog.setContentView(container);
        // Below API 14 the dim is set through window attributes plus FLAG_DIM_BEHIND; from 14 on
        // setDimAmount does the same, both at 50%.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.dimAmount = 0.5f;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            dialog.getWindow().setDimAmount(0.5f);
        }
        // A transparent window background leaves only the white ad view visible over the dim.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The show report is sent once the dialog is up.
        if (isReport) {
            AdReporter.reportShow(activity, 2, 12, codeId);
        }
    }

    /**
     * Keeps the downloading flag in step with the SDK's download callbacks and toasts each state
     * change. Active progress toasts only on its first call, because the flag is set from then on.
     */
    final class DownloadListener implements TTAppDownloadListener {

        private NativeInterstitialAd owner;

        private DownloadListener() {
            this.owner = NativeInterstitialAd.this;
        }

        @Override
        public final void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!owner.downloading) {
                owner.downloading = true;
                DensityUtil.showToast(owner.activity, "下载中...");
            }
        }

        @Override
        public final void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            DensityUtil.showToast(owner.activity, "下载暂停");
            owner.downloading = false;
        }

        @Override
        public final void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            DensityUtil.showToast(owner.activity, "下载失败");
            owner.downloading = false;
        }

        @Override
        public final void onDownloadFinished(long totalBytes, String fileName,
                                             String appName) {
            DensityUtil.showToast(owner.activity, "下载完成");
            owner.downloading = false;
        }

        @Override
        public final void onInstalled(String fileName, String appName) {
        }

        @Override
        public final void onIdle() {
            owner.downloading = false;
        }
    }

    /**
     * Resets all display state: the ad reference, the container's children and the container
     * itself, and the dialog. Nulling the container makes renderAd build a new one. Each step
     * checks for null, so calling it again on cleared state does nothing.
     */
    private void dismissAd() throws Exception {
        nativeAd = null;
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Notifies the listener, logs, then throws so callers stop at once; renderAd's catch re-checks
     * the activity to avoid a second onError in this case.
     */
    private void checkActivityRunning() throws Exception {
        if (!DensityUtil.isActivityRunning(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            final Exception e = new Exception("Activity is not running");
            AdLogger.logError("ad", "adinterstitialTT.precondition", e);
            throw e;
        }
    }

    @Override
    public final void closeAd() {
        try {
            dismissAd();
        } catch (Exception e) {
            AdLogger.logError("ad", "closeAd", e);
        }
    }

    @Override
    public final void loadAd() {
        try {
            // Clears any previous ad and dialog before a new request.
            dismissAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            checkActivityRunning();
            // With adLoader null, as after an empty app id, the call does nothing.
            if (adLoader != null) {
                if (isReport) {
                    AdReporter.reportRequest(activity, 2, 12, codeId);
                }
                // The result arrives in AdLoadCallback, after the request report has gone out.
                adLoader.loadNativeAd(buildAdSlot(), new AdLoadCallback());
            }
        } catch (Exception e) {
            // Failures, including a non-running activity, are only logged here; in that case
            // checkActivityRunning has already told the listener.
            AdLogger.logError("ad", "AInterstitialTT.loadAd", e);
        }
    }

    @Override
    public final void show() {
        showAsPopupWindow();
    }

    @Override
    public final void showAsPopupWindow() {
        // When the activity is not running the call does nothing. Otherwise runOnUiThread runs
        // ShowRunnable at once if already on the UI thread, or posts it there.
        if (DensityUtil.isActivityRunning(activity)) {
            activity.runOnUiThread(new ShowRunnable(this));
        }
    }
}
