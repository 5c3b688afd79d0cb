/*
 * Loads native ads through NativeUnifiedAD and renders each into a template view inside a
 * container. That container is a white FrameLayout laid over the activity's content (window mode)
 * or a caller-supplied ViewGroup (embedded mode). A constructor stores settings and calls initAd,
 * which creates the loader and schedules DelayedInitTask. loadAd requests data, and
 * UnifiedAdLoadListener hands results to showAds on the main thread. showAds and clearAds
 * synchronize on this instance and share adList; AdCloseClickListener removes single ads, and
 * destroy tears everything down.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADNativeCustomListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.ANativeCustom;
import com.calvoria.ad.view.AdNative1Image2Text;
import com.calvoria.ad.view.AdNative2Image2Text;
import com.calvoria.ad.view.AdNative3Image;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import common.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public final class NativeCustomAd extends ANativeCustom {

    /**
     * Stays null when initAd stops early for an empty ad ID, which turns loadAd into a no-op.
     */
    private NativeUnifiedAD nativeUnifiedAd = null;
    /**
     * One handler instance is attached to every rendered ad, so all clicks and errors report under
     * the same posId.
     */
    private NativeADEventListener eventListener = new NativeAdEventHandler(this);
    /**
     * Package-private so NativeAdEventHandler can read it; filled from the slot in initAd.
     */
    String posId = "";

    /**
     * Raw list of NativeUnifiedADData. clearAds destroys and empties it, and AdCloseClickListener
     * removes single entries.
     */
    private List adList = new ArrayList();

    private NativeCustomAd() {

    }

    public NativeCustomAd(Activity activity, int width, int height, int left, int top, boolean autoShow, boolean canClosed, int loadCount, String target, ADNativeCustomListener listener, AdSlotConfig slot) throws Exception {
        try {
            // At this point container is still null and adList is empty, so this call does no view
            // work.
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.slot = slot;
        this.width = width;
        this.height = height;
        this.leftMargin = left;
        this.topMargin = top;
        this.activity = activity;
        this.autoShow = autoShow;
        // Non-positive counts fall back to one; for example 0 or -3 becomes 1.
        this.loadCount = loadCount <= 0 ? 1 : loadCount;
        this.canClosed = canClosed;
        this.listener = listener;
        this.target = target;
        this.isReport = ADShow.isRt(activity);

        // When activity is null no container is made, so initAd's precondition check reports the
        // null activity and throws out of this constructor.
        if (this.activity != null) {
            // Window mode takes top and left in dp and converts them to pixels before using them
            // as margins.
            FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            pl.topMargin = DensityUtil.dp2px(activity, top);
            pl.leftMargin = DensityUtil.dp2px(activity, left);
            pl.gravity = Gravity.CENTER;

            container = new FrameLayout(activity);
            container.setBackgroundColor(Color.parseColor("#ffffff"));

            // addContentView places the container over the activity's existing content, and
            // isWindow lets destroy later detach it from that parent.
            activity.addContentView(container, pl);
            isWindow = true;
        }

        //异步初始化
        initAd(container);
    }

    /**
     * 嵌入式构造
     *
     * @param activity   上下文
     * @param width      广告位置大小
     * @param height     广告位置大小
     * @param container  展示广告位置的容器
     * @param autoShow   加载完成是否自动显示
     * @param canClosed  是否能手动关闭
     * @param loadCount  加载的广告条数
     * @param target     标签策略
     * @param listener   广告加载的状态监听
     * @param slot       广告位配置
     * @throws Exception 前置条件无效时抛出
     */
    public NativeCustomAd(Activity activity, int width, int height, ViewGroup container, boolean autoShow, boolean canClosed, int loadCount, String target, ADNativeCustomListener listener, AdSlotConfig slot) throws Exception {
        // As in the window constructor, container is still unset here, so only clearAds runs on an
        // empty list.
        try {
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.slot = slot;
        this.width = width;
        this.height = height;
        this.activity = activity;
        this.autoShow = autoShow;
        // The caller keeps this container; isWindow stays false, so destroy empties it but leaves
        // it attached.
        this.container = container;
        this.loadCount = loadCount <= 0 ? 1 : loadCount;
        this.canClosed = canClosed;
        this.listener = listener;
        this.target = target;
        this.isReport = ADShow.isRt(activity);

        //异步初始化
        initAd(container);
    }

    /**
     * Destroys every loaded ad's data and empties the list; called before each render and from
     * destroy's finally block. It shares this object's lock with showAds, so a render and a clear
     * never interleave.
     */
    private synchronized void clearAds() {
        if (adList != null) {
            try {
                //移除已经显示的广告
                for (NativeUnifiedADData data : (List<NativeUnifiedADData>) adList) {
                    if (data != null) {
                        data.destroy();
                    }
                }
                adList.clear();
            } catch (Exception e) {
                AdLogger.logError("ad", "destroy", e);
            }
        }
    }

    /**
     * 指示广告容器是否可见
     */
    @Override
    public final void setVisible(boolean visible) {
        if (container != null) {
            // Uses GONE rather than INVISIBLE, so the container takes no layout space while
            // hidden.
            container.setVisibility(visible ? View.VISIBLE : View.GONE);

            // A show is reported on each call with true, including once per ad rendered by showAds
            // when autoShow is set.
            if (visible && isReport) {
                AdReporter.reportShow(activity, 1, 5, posId);
            }
        }
    }

    /**
     * 销毁广告并移除容器
     */
    @Override
    public final void destroy() {
        try {

            if (container != null) {
                container.removeAllViews();
                if (isWindow) {
                    // Only a window-mode container is detached, because this class added it with
                    // addContentView.
                    ViewGroup par = (ViewGroup) container.getParent();
                    if (par != null) {
                        par.removeView(container);
                    }
                }
            }

        } catch (Exception e) {
            AdLogger.logError("ad", "destory", e);
        } finally {
            // Runs even when view removal throws, so the ad data is destroyed in every case.
            clearAds();
        }

    }

    @Override
    public final void loadAd(int loadCount) {
        // Hides the container before requesting. With autoShow false it stays hidden after
        // rendering until setVisible(true) is called.
        if (!autoShow) {
            setVisible(false);
        }

        // nativeUnifiedAd is null when initAd stopped early or threw, and then no request or
        // report is made.
        if (nativeUnifiedAd != null) {
            if (isReport) {
                AdReporter.reportRequest(activity, 1, 5, posId);
            }
            // Same fallback as the constructors: a count of 0 requests one ad.
            nativeUnifiedAd.loadData(loadCount <= 0 ? 1 : loadCount);
        }
    }

    /**
     * Builds a 30 dp round white-on-translucent-black close mark pinned to the top-right corner of
     * the given container with 2 dp margins. It returns the mark so the caller can attach a click
     * listener.
     */
    private TextView addCloseButton(ViewGroup container) {

        TextView closeButton = new TextView(activity);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        closeButton.setText("╳");
        closeButton.setGravity(Gravity.CENTER);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.parseColor("#4D000000"));
        shape.setCornerRadius(DensityUtil.dp2px(activity, 15.0F));
        // setBackground exists only from API 16; older releases need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeButton.setBackground(shape);
        } else {
            closeButton.setBackgroundDrawable(shape);
        }

        int size = DensityUtil.dp2px(activity, 30.0F);
        FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(size, size);
        pl.gravity = Gravity.RIGHT | Gravity.TOP;
        pl.topMargin = DensityUtil.dp2px(activity, 2.0F);
        pl.rightMargin = DensityUtil.dp2px(activity, 2.0F);
        container.addView(closeButton, pl);
        return closeButton;
    }

    private void initAd(ViewGroup container) throws Exception {
        //获取广点通的广告号
        this.posId = slot.getAdId();

        // Throws when activity or container is null, after telling the listener, so no loader is
        // created for an unusable setup.
        checkPrecondition();

        // An empty ad ID is reported through the listener only. Nothing is thrown and
        // nativeUnifiedAd stays null.
        if (posId == null || posId.length() == 0) {
            String textinfo = "无原生自渲染广告ID";
            AdLogger.logDebug("ad", textinfo);
            if (listener != null) {
                listener.onError(new ADError(-1, textinfo));
            }

            return;

        }
        nativeUnifiedAd = new NativeUnifiedAD(activity, posId, new UnifiedAdLoadListener());
        // The task goes through the container's message queue, so it runs on the UI thread after
        // 100 ms.
        container.postDelayed(new DelayedInitTask(this), 100L);
    }

    /**
     * Replaces whatever is shown with the newly loaded ads. Any exception, including one from
     * checkPrecondition, is caught at the end and logged, so the SDK callback never sees it.
     */
    private synchronized void showAds(List ads) {
        // Destroys the previous batch before adList is refilled, so old ad data is not rebound.
        clearAds();

        try {
            checkPrecondition();

            if (this.container != null && autoShow) {
                this.container.setVisibility(View.VISIBLE);
            }
            if (this.container != null && this.container.getChildCount() > 0) {
                this.container.removeAllViews();
            }

            // Copies into the existing list rather than keeping the SDK's list. A null ads list
            // makes addAll throw, which the outer catch logs.
            if (this.adList == null) {
                this.adList = ads;
            } else {
                this.adList.clear();
                this.adList.addAll(ads);
            }

            if (isReport) {
                AdReporter.reportLoaded(activity, 1, 5, posId);
            }

            if (this.container != null) {
                LinearLayout insideLL = null;

                // Several ads are stacked vertically, and in window mode the stack sits in a
                // ScrollView so it can scroll inside the overlay. A single ad goes straight into
                // the container.
                if (this.adList.size() > 1) {
                    insideLL = new LinearLayout(activity);
                    insideLL.setOrientation(LinearLayout.VERTICAL);
                    insideLL.setGravity(Gravity.CENTER_HORIZONTAL);

                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (isWindow) {
                        ScrollView scrollView = new ScrollView(activity);
                        this.container.addView(scrollView);
                        scrollView.addView(insideLL, layoutParams);
                    } else {
                        this.container.addView(insideLL, layoutParams);
                    }
                }

                for (NativeUnifiedADData ad : (List<NativeUnifiedADData>) this.adList) {
                    ViewGroup adView = null;
                    TextView closedView = null;

                    // The template is chosen from the pattern type. Each template's own close
                    // button is hidden, because a separate one is added when canClosed is set.
                    if (ad.getAdPatternType() == 3) {
                        //三图模板
                        AdNative3Image threeImg = new AdNative3Image(activity);
                        adView = threeImg;

                        threeImg.setText(ad.getDesc());
                        threeImg.setTitle(ad.getTitle());
                        threeImg.setImages(ad.getImgList());
                        threeImg.setLogoImage("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png");
                        closedView = threeImg.closeButton;
                        closedView.setVisibility(View.GONE);

                    } else if (ad.getAdPatternType() == 1 ||
                            ad.getAdPatternType() == 2) {
                        //广告有封面
                        AdNative2Image2Text bigImage = new AdNative2Image2Text(activity);
                        adView = bigImage;

                        bigImage.setTitle(ad.getTitle());
                        bigImage.setText(ad.getDesc());
                        bigImage.setBigImage(ad.getImgUrl());

                        bigImage.setLogoImage("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png");
                        bigImage.mediaView.setVisibility(View.GONE);
                        bigImage.bigImageView.setVisibility(View.VISIBLE);

                        closedView = bigImage.closeButton;
                        closedView.setVisibility(View.GONE);

                    } else if (ad.getAdPatternType() == 4) {
                        //小图模板
                        AdNative1Image2Text small = new AdNative1Image2Text(activity);
                        small.setBigImage(ad.getIconUrl());
                        small.setLogoImage("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png");
                        small.setTitle(ad.getTitle());
                        small.setText(ad.getDesc());
                        adView = small;

                        closedView = small.closeButton;
                        closedView.setVisibility(View.GONE);
                    } else {
                        String msg = "不支持的原生广告模板类型：" + ad.getAdPatternType();
                        AdLogger.logInfo("ad", msg);
                    }

                    // Ads with an unsupported pattern type are skipped and not shown, though they
                    // stay in adList.
                    if (adView == null) {
                        continue;
                    }

                    NativeAdContainer adContainer = new NativeAdContainer(activity);

                    ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Width and height map -1 to MATCH_PARENT, -2 to WRAP_CONTENT, and positive
                    // values from dp to pixels; zero and other negatives keep the defaults. For
                    // example, width 0 and height -3 give MATCH_PARENT by WRAP_CONTENT.
                    if (width == -1) {
                        adParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    } else if (width == -2) {
                        adParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    } else if (width > 0) {
                        adParams.width = DensityUtil.dp2px(activity, width);
                    }

                    if (height == -1) {
                        adParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    } else if (height == -2) {
                        adParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    } else if (height > 0) {
                        adParams.height = DensityUtil.dp2px(activity, height);
                    }

                    adView.setBackgroundResource(android.R.color.white);

                    if (insideLL == null) {
                        this.container.addView(adContainer, adParams);
                    } else {
                        insideLL.addView(adContainer, adParams);
                    }

                    // Only the template view is registered as clickable, so a tap on the added
                    // close button is not counted as an ad click.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adView);
                    adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    if (canClosed) {
                        // The close button sits inside adContainer, and the SDK binding that
                        // follows covers both views.
                        closedView = addCloseButton(adContainer);
                        // The listener gets this ad's NativeAdContainer, which holds the template
                        // view and the button.
                        closedView.setOnClickListener(new AdCloseClickListener(adContainer, ad));
                    }

                    // Binding happens after the template and close button are inside adContainer.
                    ad.bindAdToView(activity, adContainer, null, clickableViews);
                    ad.setNativeAdEventListener(eventListener);

                    // Called once per ad, so with isReport set, three rendered ads produce three
                    // show reports.
                    if (autoShow) {
                        setVisible(true);
                    }
                }

                // onSuccess fires once after the loop, even if every ad was skipped for its
                // pattern type.
                if (listener != null && nativeUnifiedAd != null) {
                    listener.onSuccess();
                }
            } else {

                if (listener != null && nativeUnifiedAd != null) {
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

    private ViewGroup.LayoutParams buildLayoutParams() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (width == -1) {
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (width == -2) {
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else if (width > 0) {
            params.width = DensityUtil.dp2px(activity, width);
        }

        if (height == -1) {
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (height == -2) {
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else if (height > 0) {
            params.height = DensityUtil.dp2px(activity, height);
        }
        return params;
    }

    /**
     * 广告位未配置应用ID时，从ADShow获取
     */
    private String getAppId() {
        if (DensityUtil.isEmpty(slot.getAppId())) {
            return ADShow.getInstance().getAppId(activity, 5, target, 1);
        }
        return slot.getAppId();
    }

    /**
     * 检查前置条件
     *
     * @throws Exception 前置条件无效，则抛出异常
     */
    private void checkPrecondition() throws Exception {
        // Activity is checked first, so when both values are null only the Activity message
        // reaches the listener.
        if (this.activity == null) {
            String errorMsg = "Activity不能为null";
            if (listener != null) {
                listener.onError(new ADError(-1, errorMsg));
            }

            Exception e = new Exception(errorMsg);
            AdLogger.logError("ad", "adnativecustom.precondition", e);
            throw e;
        }
        if (this.container == null) {
            String errorMsg = "广告位置容器不能为null";
            if (listener != null) {
                listener.onError(new ADError(-1, errorMsg));
            }

            Exception e = new Exception("广告容器不能为null");
            AdLogger.logError("ad", "adnativecustom.precondition", e);
            throw e;
        }
    }

    /**
     * 广告加载回调，在主线程中渲染加载到的广告
     */
    private final class UnifiedAdLoadListener implements NativeADUnifiedListener {

        /**
         * Posting to a Handler on the main Looper makes showAds build views on the UI thread,
         * whichever thread delivers this callback.
         */
        @Override
        public final void onADLoaded(final List ads) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showAds(ads);
                }
            });

        }

        @Override
        public final void onNoAD(AdError error) {
            // The listener then receives the SDK's own code and message rather than -1.
            AdLogger.logError("ad", "adnativecustom.onNoAD",
                    new Exception(error.getErrorCode() + "," + error.getErrorMsg()));

            if (isReport) {
                AdReporter.reportError(activity, 1, 5,
                        posId, error.getErrorMsg());
            }

            if (listener != null) {
                listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
            }
        }

    }

    /**
     * Handles the close button of one rendered ad. Here container is that ad's NativeAdContainer,
     * not the shared ad container.
     */
    private final class AdCloseClickListener implements View.OnClickListener {
        private NativeCustomAd host;
        private ViewGroup container;
        private NativeUnifiedADData adData;
        private boolean closed;

        private AdCloseClickListener(ViewGroup container, NativeUnifiedADData adData) {
            this.host = NativeCustomAd.this;
            this.container = container;
            this.adData = adData;
        }

        @Override
        public final void onClick(View v) {
            /*
             * 处理两种情况：
             * 1、全部关闭
             * 2、批量渲染中的部分关闭
             */
            try {
                //关闭当前广告
                if (container != null && host.adList != null && adData != null) {
                    // The index is taken before removal. For example, with ads [A, B, C], closing
                    // B calls onClose(1, B's container) and leaves [A, C].
                    if (host.listener != null && host.adList.contains(adData)) {
                        host.listener.onClose(host.adList.indexOf(adData), container);
                    }

                    // remove returns false when the ad is already gone, for example after clearAds
                    // during a reload, so a repeated or late click does nothing further.
                    if (host.adList.remove(adData)) {
                        // Out of the list, clearAds would never release it.
                        adData.destroy();
                        // Closing the last remaining ad tears down the whole container, which also
                        // detaches it in window mode.
                        if (host.adList.size() == 0) {
                            //关闭所有广告
                            host.destroy();
                        } else {
                            //关闭部分广告
                            ViewGroup pr = (ViewGroup) container.getParent();
                            // The parent is the vertical LinearLayout when several ads were
                            // rendered, otherwise the shared container. A null parent throws,
                            // which sends control to the catch and destroys everything.
                            int count = pr.getChildCount();
                            if (count > 0) {
                                // Only this ad's NativeAdContainer is removed; the other ads
                                // stay shown.
                                pr.removeView(container);
                            } else {
                                //关闭整个页面
                                host.destroy();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while closing falls back to destroying the whole ad and its views.
                AdLogger.logError("ad", "adnativecustom.closedClick", e);
                try {
                    host.destroy();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

        }
    }
}
