/*
 * Shows a NativeUnifiedAD native ad as an interstitial inside a dialog that cannot be cancelled.
 * The constructor and loadAd tear down earlier state and call requestAd, which builds a fresh
 * container, creates the NativeUnifiedAD with an AdLoadListener and posts LoadDataTask to load one
 * ad 100 ms later. Load callbacks are re-posted to the main looper. handleAds takes the loaded
 * list, picks a template view for the ad's pattern type, binds it with a close button into the
 * container and reports success or error to the ADListener. show and showAsPopupWindow both open
 * the dialog, and destroyAd is the shared teardown whose null nativeAd tells pending tasks and
 * callbacks that the request is gone.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ad.view.AdNative1Image2Text;
import com.calvoria.ad.view.AdNative2Image2Text;
import com.calvoria.ad.view.AdNative3Image;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.AInterstitial;
import common.DensityUtil;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import static common.DensityUtil.dp2px;

/**
 * 原生插屏广告
 */
public final class NativeInterstitial extends AInterstitial
{
    /**
     * Package-private so LoadDataTask can read it; destroyAd sets it to null, and handleAds and
     * LoadDataTask treat null as meaning the request was torn down.
     */
    NativeUnifiedAD nativeAd;
    /**
     * The single ad item bound into the container; destroyAd calls destroy on it before dropping
     * it.
     */
    private NativeUnifiedADData adData;
    /**
     * Hosts the container while the ad is on screen; showDialog builds a new one on every call.
     */
    private Dialog dialog;
    /**
     * Ad position id taken from the slot in the constructor and passed to the SDK and to every
     * report call.
     */
    String posId = "";
    /**
     * Created during field initialisation, before the constructor body runs; this one instance is
     * attached to each ad that handleAds binds.
     */
    private NativeADEventListener eventListener = new NativeEventListener(this);


    /**
     * 构造函数
     *
     * @param activity 上下文
     * @param autoShow true代表加载到广告后自动显示，否则加载到广告后需调用show方法显示广告
     * @param listener 广告加载结果监听
     * @param slot     广告位信息
     * @throws Exception 当前activity不可用时抛出此异常
     */
    public NativeInterstitial(final Activity activity, final boolean autoShow, final String target, final ADListener listener, final AdSlotConfig slot) throws Exception
    {
        // Runs before any field is set, so activity, container and adData are still unset and this
        // only resets state; a failure is logged and construction continues.
        try
        {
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
        // isReport gates every AdReporter call in this class and in NativeEventListener.
        isReport = ADShow.isRt(activity);

        posId = slot.getAdId();
        // Exceptions from requestAd, such as a stopped activity, propagate out of the constructor.
        requestAd();
    }

    private void requestAd() throws Exception
    {
        // Clears any earlier ad, dialog and container, so the block below always builds a new
        // container.
        destroyAd();
        // Throws before any SDK object is created when the activity is not running; by then the
        // listener has already been told.
        checkActivity();
        if (container == null)
        {
            // 广告容器
            FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adParams.gravity = Gravity.CENTER;
            container = new FrameLayout(activity);
        }

        // Each request gets its own AdLoadListener, and its callbacks re-post to the main looper.
        nativeAd = new NativeUnifiedAD(activity, posId, new AdLoadListener());

        if (isReport)
        {
            AdReporter.reportRequest(activity, 1, 12, posId);
        }

        // new Handler() binds to the calling thread's looper, so requestAd must run on a thread
        // that has one; a destroyAd during the 100 ms delay cancels the load through
        // LoadDataTask's null check.
        new Handler().postDelayed(new LoadDataTask(this), 100);
    }

    /**
     * Receives the SDK's load result and moves the handling onto the main looper.
     */
    final class AdLoadListener implements NativeADUnifiedListener
    {
        /**
         * Lets tasks such as ErrorTask reach the interstitial's ADListener.
         */
        final NativeInterstitial owner = NativeInterstitial.this;

        /**
         * 广告加载成功的回调
         */
        @Override
        public final void onADLoaded(final List adList)
        {
            // Posted to the main looper, the thread on which Android views must be created and
            // changed.
            new Handler(Looper.getMainLooper()).post(new AdLoadedTask(this, adList));
        }

        /**
         * 广告加载失败的回调
         *
         * @param adError 错误信息
         */
        @Override
        public final void onNoAD(AdError adError)
        {
            AdLogger.logError("ad", "adinterstitial.onNoAD无原生自渲染", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));

            if (isReport)
            {
                AdReporter.reportError(activity, 1, 12, posId, adError.getErrorMsg());
            }

            // ErrorTask reads the ADListener when it runs, so onError is called on the UI thread.
            new Handler(Looper.getMainLooper()).post(new ErrorTask(this, adError));
        }
    }

    /**
     * Synchronized so two loaded callbacks cannot fill the container at the same time. Only the
     * first ad is used. An empty list throws inside the try, and the catch tells the listener.
     */
    synchronized void handleAds(List adList)
    {
        try
        {
            // If the activity stopped between request and load, this throws, and the catch below
            // skips the listener because checkActivity has already reported it.
            checkActivity();

            if (isReport)
            {
                AdReporter.reportLoaded(activity, 1, 12, posId);
            }
            adData = null;
            // An item that is not NativeUnifiedADData makes the cast throw, which also ends in the
            // catch below; items after the first are ignored.
            adData = (NativeUnifiedADData) adList.get(0);

            if (container != null)
            {
                if (adData != null)
                {
                    ViewGroup nativeView = null;
                    // Pattern type 3 uses the three-image view, 1 or 2 the big-image view, and 4
                    // puts the icon into the single-image view. Any other type leaves nativeView
                    // null, so nothing is bound and onError fires below.
                    if (adData.getAdPatternType() == 3)
                    {
                        AdNative3Image nativeAd3Image = new AdNative3Image(activity);
                        nativeAd3Image.setText(adData.getDesc());
                        nativeAd3Image.setTitle(adData.getTitle());
                        nativeAd3Image.setImages(adData.getImgList());
                        nativeAd3Image.setLogoImage("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png");
                        // Each template's own close button is hidden because createCloseButton
                        // adds a shared one.
                        nativeAd3Image.closeButton.setVisibility(View.GONE);
                        nativeView = nativeAd3Image;
                    } else if (adData.getAdPatternType() == 1 || adData.getAdPatternType() == 2)
                    {
                        AdNative2Image2Text nativeAd2Image2Text = new AdNative2Image2Text(activity);
                        nativeAd2Image2Text.setTitle(adData.getTitle());
                        nativeAd2Image2Text.setText(adData.getDesc());
                        nativeAd2Image2Text.setBigImage(adData.getImgUrl());
                        nativeAd2Image2Text.setLogoImage("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png");
                        // The media view is hidden, so this template shows only the static image
                        // from getImgUrl.
                        nativeAd2Image2Text.mediaView.setVisibility(View.GONE);
                        nativeAd2Image2Text.bigImageView.setVisibility(View.VISIBLE);
                        nativeAd2Image2Text.closeButton.setVisibility(View.GONE);
                        nativeView = nativeAd2Image2Text;
                    } else if (adData.getAdPatternType() == 4)
                    {
                        AdNative1Image2Text nativeAd1Image2Text = new AdNative1Image2Text(activity);
                        // Type 4 fills the big-image slot with the icon URL rather than an image
                        // URL.
                        nativeAd1Image2Text.setBigImage(adData.getIconUrl());
                        nativeAd1Image2Text.setLogoImage("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png");
                        nativeAd1Image2Text.setTitle(adData.getTitle());
                        nativeAd1Image2Text.setText(adData.getDesc());
                        nativeAd1Image2Text.closeButton.setVisibility(View.GONE);
                        nativeView = nativeAd1Image2Text;
                    }

                    if (nativeView != null)
                    {
                        // Drops the views of a previously bound ad so the container holds one ad
                        // at a time.
                        if (container != null && container.getChildCount() > 0)
                        {
                            container.removeAllViews();
                        }
                        // This wrapper, not the template, is the root passed to bindAdToView
                        // below.
                        NativeAdContainer customContainer = new NativeAdContainer(activity);
                        nativeView.setBackgroundResource(android.R.color.white);
                        List<View> clickableViews = new ArrayList<View>();
                        // Only the template view is registered as clickable; the close button,
                        // added later, is not in this list.
                        clickableViews.add(nativeView);

                        // The width comes from the screen, e.g. 330 dp on a 360 dp wide portrait
                        // screen; see createLayoutParams.
                        ViewGroup.LayoutParams lp = createLayoutParams();

                        container.addView(customContainer, lp);

                        customContainer.addView(nativeView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        // 关闭按钮
                        TextView closeBtn = createCloseButton(customContainer);
                        // Added after the template, so it is drawn above it; a click notifies
                        // onClose and tears down the whole ad.
                        closeBtn.setOnClickListener(new CloseClickListener(adData));

                        // 绑定数据
                        adData.bindAdToView(activity, customContainer, null, clickableViews);

                        // Registered after binding; click and error events then go to
                        // NativeEventListener.
                        adData.setNativeAdEventListener(eventListener);
                        if (autoShow)
                        {
                            // show opens the dialog now that the container has a child.
                            show();
                        }
                    } else
                    {
                        // Only logged here; the error itself comes from the child-count check
                        // below.
                        AdLogger.logInfo("ad", "不支持的原生广告模板类型：" + adData.getAdPatternType());
                    }
                }

                // A null adData or an unsupported pattern type leaves the container empty, which
                // is an error. A null nativeAd means the request was destroyed meanwhile, and
                // nothing is reported.
                if (listener != null && nativeAd != null)
                {
                    // The child count tells a bound ad apart from the unsupported-type and
                    // null-item cases.
                    if (container.getChildCount() > 0)
                    {
                        listener.onSuccess();
                    } else
                    {
                        listener.onError(new ADError(-1, "不支持的原生广告模板类型"));
                    }
                }
            } else
            {
                // The container was cleared by a destroyAd between request and load; the listener
                // is told only while nativeAd is still set.
                if (listener != null && nativeAd != null)
                {
                    listener.onError(new ADError(-1, "广告容器为null"));
                }
                try
                {
                    // Tears down whatever is left; a failure here is only printed.
                    destroyAd();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch (Exception e)
        {
            AdLogger.logError("ad", "addAd", e);
            // checkActivity has told the listener already; any other failure has not.
            if (listener != null && nativeAd != null && DensityUtil.isActivityRunning(activity))
            {
                listener.onError(new ADError(-1, e.toString()));
            }
        }
    }

    final class CloseClickListener implements View.OnClickListener
    {
        private NativeInterstitial owner = NativeInterstitial.this;
        private NativeUnifiedADData adData;
        private boolean flag;

        private CloseClickListener(NativeUnifiedADData adData)
        {
        }

        @Override
        public final void onClick(View v)
        {
            // The listener is told first, so onClose runs even if the teardown below fails.
            if (owner.listener != null)
            {
                owner.listener.onClose();
            }
            try
            {
                // Dismisses the dialog and destroys the ad; after this, loadAd is needed before
                // the ad can show again.
                owner.destroyAd();
            } catch (Exception e)
            {
                AdLogger.logError("ad", "adnativecustom.closedClick", e);
                try
                {
                    // A single retry of a teardown that threw partway, e.g. in adData.destroy; a
                    // second failure is only printed.
                    owner.destroyAd();
                } catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 添加关闭按钮
     */
    private TextView createCloseButton(ViewGroup rootView)
    {
        // Builds a round 30×30 dp button with a translucent black fill and a white cross, pinned
        // top-right with 2 dp margins.
        TextView closeButton = new TextView(activity);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        closeButton.setText("╳");
        closeButton.setGravity(Gravity.CENTER);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(Color.parseColor("#4D000000"));
        gd.setCornerRadius(dp2px(activity, 15));
        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            closeButton.setBackground(gd);
        } else
        {
            closeButton.setBackgroundDrawable(gd);
        }
        int width = dp2px(activity, 30f);
        int height = dp2px(activity, 30f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.topMargin = dp2px(activity, 2f);
        lp.rightMargin = dp2px(activity, 2f);
        // The button is already attached when returned, so the caller only adds the click handler.
        rootView.addView(closeButton, lp);
        return closeButton;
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
     * Each step is null-guarded, so repeated calls and calls before any field is set do nothing
     * harmful; the null nativeAd is what LoadDataTask and handleAds check to detect the teardown.
     */
    private void destroyAd() throws Exception
    {
        if (adData != null)
        {
            adData.destroy();
        }
        adData = null;

        if (container != null)
        {
            container.removeAllViews();
            container = null;
        }
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        dialog = null;
        nativeAd = null;
    }

    /**
     * Notifies the listener before throwing, so callers that catch this must not report the same
     * failure again.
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
     * Returns the slot's app id when it is set; otherwise it asks ADShow for one, keyed by the
     * target.
     */
    private String resolveAppId()
    {
        if (DensityUtil.isEmpty(slot.getAppId()))
        {
            return ADShow.getInstance().getAppId(activity, 12, target, 1);
        }
        return slot.getAppId();
    }

    /**
     * 加载广告
     */
    @Override
    public final void loadAd()
    {
        try
        {
            // A failed first teardown is only printed and does not stop the reload.
            destroyAd();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // requestAd repeats this teardown and check; a stopped activity reaches the listener
            // through checkActivity, and any other failure reaches only the log.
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
        // Does nothing until handleAds has put an ad into the container, so calling it before the
        // load completes shows nothing.
        if (container != null && container.getChildCount() > 0)
        {
            showDialog();
        }
    }

    private void showDialog()
    {
        // A dialog still showing from an earlier show is dismissed before the new one is built.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        dialog = new Dialog(activity);
        // The back key and outside touches cannot close it; only the close button, closeAd or
        // another teardown removes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // requestWindowFeature must run before any content is set, so it comes before
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // A second show finds the container still in the previous dialog's content view.
        if (container.getParent() != null)
        {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        dialog.setContentView(container);
        // From API 14 setDimAmount is enough; older versions set dimAmount on the window
        // attributes and add FLAG_DIM_BEHIND themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            dialog.getWindow().setDimAmount(0.5f);
        } else
        {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.dimAmount = 0.5f;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // A transparent window background leaves only the ad's white view visible over the dimmed
        // activity.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (isReport)
        {
            // A show is reported each time the dialog opens.
            AdReporter.reportShow(activity, 1, 12, posId);
        }
    }

    /**
     * Returns an ad width in dp: widthPixels in portrait or heightPixels in landscape, divided by
     * density and rounded, minus 30. Other orientations start from 340; e.g. 1080 px at density
     * 3.0 in portrait gives 360 − 30 = 330.
     */
    private ADSize getAdSize()
    {
        int width = 340;
        if (activity != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int orientation = activity.getResources().getConfiguration().orientation;
            int availableWidth;

            switch (orientation)
            {

                case Configuration.ORIENTATION_LANDSCAPE:
                    availableWidth = dm.heightPixels;
                    // Adding 0.5f before the int cast rounds to the nearest value, e.g. 1079 / 3.0
                    // = 359.67 gives 360.
                    width = (int) (availableWidth / dm.density + 0.5f);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    availableWidth = dm.widthPixels;
                    width = (int) (availableWidth / dm.density + 0.5f);
                    break;
                default:
                    break;
            }
        }

        // Without an activity the width is 340 − 30 = 310 dp.
        width -= 30;
        ADSize adSize = new ADSize(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        return adSize;
    }

    /**
     * Repeats getAdSize's width computation, then turns the dp width into layout params: ADSize's
     * sentinel widths map to MATCH_PARENT or WRAP_CONTENT, and a positive width is converted with
     * dp2px.
     */
    private ViewGroup.LayoutParams createLayoutParams()
    {
        int width = 340;
        if (activity != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int orientation = activity.getResources().getConfiguration().orientation;
            int availableWidth;

            switch (orientation)
            {

                case Configuration.ORIENTATION_LANDSCAPE:
                    availableWidth = dm.heightPixels;
                    width = (int) (availableWidth / dm.density + 0.5f);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    availableWidth = dm.widthPixels;
                    width = (int) (availableWidth / dm.density + 0.5f);
                    break;
                default:
                    break;
            }
        }

        width -= 30;
        ADSize adSize = new ADSize(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // MATCH_PARENT stays as the width when the computed value is neither a sentinel nor
        // positive.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int widthParam = adSize.getWidth();
        if (widthParam == ADSize.FULL_WIDTH)
        {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (widthParam == ADSize.AUTO_HEIGHT)
        {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (widthParam > 0)
        {
            // E.g. 330 dp becomes the pixel width through dp2px.
            lp.width = dp2px(activity, widthParam);
        }
        // The height always wraps the template's content.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return lp;
    }


    /**
     * 显示广告
     */
    @Override
    public final void showAsPopupWindow()
    {
        // Same as show; both present the ad in the dialog.
        if (container != null && container.getChildCount() > 0)
        {
            showDialog();
        }
    }
}
