/*
 * Shows one native ad from KsAdSDK as a self-drawn banner inside a container, and reloads it on a
 * timer. Each constructor settles the container and defaultHeight, then calls setUp, which checks
 * the activity and the container and starts the first load. KsNativeAdListener receives the result
 * and posts rendering; renderBanner builds the view and arms refreshRunnable on handler.
 * KsBannerHandler then turns each timer check into another wait or another loadNativeAd. nativeAd,
 * loadPending and the handler/refreshRunnable pair are shared with those helper classes.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;

import common.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BannerHost extends ABanner {
   /**
    * Passed as adNum on every KsScene request.
    */
   private int adNum = 1;
   Handler handler = new KsBannerHandler(this);
   KsNativeAd.AdInteractionListener interactionListener = new AdClickListener(this);
   /**
    * Set by loadAd and at construction, and cleared by KsNativeAdListener once a load settles.
    * While it is set, or while refresh is 0, a failed load reaches the listener's onError instead
    * of retrying quietly.
    */
   boolean loadPending = true;
   KsLoadManager loadManager;
   KsNativeAd nativeAd = null;
   Runnable refreshRunnable = new ActivityCheckTask(this);
   /**
    * Each request parses this with Long.parseLong, so a non-numeric id makes loadNativeAd throw
    * NumberFormatException.
    */
   String slotId = "";

   private BannerHost() {
   }

   public BannerHost(Activity activity, ViewGroup bannerContainer, boolean autoShow, String target, ADListener listener, AdSlotConfig slot) throws Exception {
      try {
         // The field initializers have already created handler and refreshRunnable, so this call
         // clears any pending refresh before setup.
         this.destroyBanner();
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.slot = slot;
      this.activity = activity;
      this.autoShow = autoShow;
      this.bannerContainer = bannerContainer;
      this.target = target;
      this.listener = listener;
      // 50 dp is the fallback height. A positive fixed height in the container's layout params
      // replaces it, while MATCH_PARENT (-1) or WRAP_CONTENT (-2) keep 50 dp.
      this.defaultHeight = DensityUtil.dp2px(activity, 50.0F);
      if (this.bannerContainer != null) {
         int height = this.bannerContainer.getLayoutParams().height;
         if (height > 0) {
            this.defaultHeight = height;
         }
      }

      this.setUp();
   }

   public BannerHost(Activity activity, int containerId, boolean autoShow, String target, ADListener listener, AdSlotConfig slot) throws Exception {
      try {
         this.destroyBanner();
      } catch (Exception e) {
         AdLogger.logError("ad", "initBannerKs.destory", e);
      }

      this.slot = slot;
      this.activity = activity;
      this.autoShow = autoShow;
      this.listener = listener;
      this.target = target;
      this.defaultHeight = DensityUtil.dp2px(activity, 50.0F);
      if (this.activity != null) {
         try {
            // An exception from the lookup becomes this constructor's exception. A null result
            // does not, and setUp's container check reports it instead.
            this.bannerContainer = this.activity.findViewById(containerId);
            if (this.bannerContainer != null) {
               int height = this.bannerContainer.getLayoutParams().height;
               if (height > 0) {
                  this.defaultHeight = height;
               }
            }
         } catch (Exception e) {
            AdLogger.logError("ad", "initBannerKs", e);
            this.bannerContainer = null;
            throw new Exception("初始化失败,广告容器未找到");
         }
      }

      this.setUp();
   }

   public BannerHost(Activity activity, BannerPosition position, int topMargin, boolean autoShow, String target, ADListener listener, AdSlotConfig slot) throws Exception {
      try {
         this.destroyBanner();
      } catch (Exception e) {
         AdLogger.logError("ad", "initBannerKs.destory", e);
      }

      this.slot = slot;
      this.activity = activity;
      this.autoShow = autoShow;
      this.listener = listener;
      this.target = target;
      this.defaultHeight = DensityUtil.dp2px(activity, 50.0F);
      if (this.activity != null) {
         // Full width at the default height. In the bottom case the topMargin argument is used as
         // the bottom margin.
         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.defaultHeight);
         // 49 = TOP | CENTER_HORIZONTAL, 81 = BOTTOM | CENTER_HORIZONTAL
         int gravity;
         if (position == BannerPosition.TOP) {
            params.topMargin = topMargin;
            gravity = 49;
         } else {
            params.bottomMargin = topMargin;
            gravity = 81;
         }

         params.gravity = gravity;
         this.bannerContainer = new FrameLayout(activity);
         this.activity.addContentView(this.bannerContainer, params);
         this.isWindow = true;
      }

      this.setUp();
   }

   /**
    * Stops the refresh timer and empties the container. The container reference and nativeAd stay
    * set, so a later loadAd can fill the same container again.
    */
   private void destroyBanner() throws Exception {
      if (this.handler != null) {
         this.handler.removeCallbacks(this.refreshRunnable);
      }

      if (this.bannerContainer != null) {
         this.bannerContainer.removeAllViews();
      }

   }

   /**
    * Runs after KsNativeAdListener has chosen nativeAd. It clears the container, builds an
    * AdNativeBanner from the ad's valid images, app name and description plus the stored styles,
    * and registers it for clicks. It then adds the view, rearms the refresh timer, calls
    * onSuccess, and shows the banner if autoShow is set.
    */
   void renderBanner() {
      if (this.bannerContainer != null) {
         this.bannerContainer.removeAllViews();
      }

      List imageUrls = new ArrayList();
      Iterator<KsImage> iterator = this.nativeAd.getImageList().iterator();

      while(iterator.hasNext()) {
         KsImage image = iterator.next();
         // Images that fail isValid are dropped, so the list can be empty.
         if (image.isValid()) {
            imageUrls.add(image.getImageUrl());
         }
      }

      AdNativeBanner banner = new AdNativeBanner(this.activity);
      banner.setHeight(this.defaultHeight);
      banner.setImages(imageUrls);
      banner.setTitle(this.nativeAd.getAppName());
      banner.setText(this.nativeAd.getAdDescription());
      banner.setTitleFontSize(this.titleFontSize);
      banner.setSubtitleFontSize(this.subtitleFontSize);
      banner.setTitleColor(this.titleColor);
      banner.setSubtitleColor(this.subtitleColor);
      banner.closeButton.setVisibility(this.showClose ? View.VISIBLE : View.GONE);
      banner.closeButton.setOnClickListener(this.showClose ? new CloseClickListener(banner, this.nativeAd) : null);

      try {
         // The background drawable is looked up by name. If the lookup fails, the error is printed
         // and the banner is built without it.
         int bgImageId = ResourceHelper.getInstance(this.activity).getDrawableId(this.defaultBgImage);
         banner.bigImage.setScaleType(ImageView.ScaleType.FIT_XY);
         banner.setBigImage(bgImageId);
      } catch (Exception e) {
         e.printStackTrace();
      }

      List<View> clickViews = new ArrayList<>();
      // The banner view is the only registered click view, so its clicks go to
      // interactionListener.
      clickViews.add(banner);
      this.nativeAd.registerViewForInteraction(banner, clickViews, this.interactionListener);
      this.bannerView = banner;

      try {
         this.bannerView.setBackgroundColor(Color.parseColor(this.defaultBgColor));
      } catch (Exception ignored) {
      }

      this.bannerContainer.addView(this.bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.defaultHeight));
      // Clearing before posting keeps a single pending refresh. For example, refresh 30 fires the
      // next tick 30 000 ms after this render.
      this.handler.removeCallbacks(this.refreshRunnable);
      if (this.refresh > 0) {
         this.handler.postDelayed(this.refreshRunnable, (long)(this.refresh * 1000));
      }

      if (this.listener != null && this.activity != null) {
         this.listener.onSuccess();
      }

      if (this.autoShow) {
         // setVisible reports a show, so each render with autoShow set counts one impression.
         this.setVisible(true);
      }

   }

   /**
    * Runs its checks in order: the activity must be running, then the container must be non-null.
    * Each failure calls the listener's onError and also throws. slotId, showClose and loadManager
    * are filled before the checks.
    */
   private void setUp() throws Exception {
      this.isReport = ADShow.isRt(this.activity);
      this.slotId = this.slot.getAdId();
      this.showClose = this.slot.getShowClose() == 1;
      this.loadManager = KsAdSDK.getLoadManager();
      if (!DensityUtil.isActivityRunning(this.activity)) {
         if (this.listener != null) {
            this.listener.onError(new ADError(-1, "Activity is not running"));
         }

         Exception notRunning = new Exception("Activity is not running");
         AdLogger.logError("ad", "adbanner.precondition", notRunning);
         throw notRunning;
      } else if (this.bannerContainer == null) {
         if (this.listener != null) {
            this.listener.onError(new ADError(-1, "广告位置容器不能为null"));
         }

         Exception noContainer = new Exception("广告位置容器不能为null");
         AdLogger.logError("ad", "adbanner.precondition", noContainer);
         throw noContainer;
      } else {
         this.loadNativeAd();
      }
   }

   /**
    * Runs the same two checks as setUp but starts no load.
    */
   private void checkState() throws Exception {
      if (!DensityUtil.isActivityRunning(this.activity)) {
         if (this.listener != null) {
            this.listener.onError(new ADError(-1, "Activity is not running"));
         }

         Exception notRunning = new Exception("Activity is not running");
         AdLogger.logError("ad", "adbanner.precondition", notRunning);
         throw notRunning;
      }
      if (this.bannerContainer == null) {
         if (this.listener != null) {
            this.listener.onError(new ADError(-1, "广告位置容器不能为null"));
         }

         Exception noContainer = new Exception("广告位置容器不能为null");
         AdLogger.logError("ad", "adbanner.precondition", noContainer);
         throw noContainer;
      }
   }

   /**
    * Uses the slot's own app id, or asks ADShow for one when it is empty.
    */
   private String resolveAppId() {
      if (DensityUtil.isEmpty(this.slot.getAppId())) {
         return ADShow.getInstance().getAppId(this.activity, 10, this.target, 5);
      }
      return this.slot.getAppId();
   }

   /**
    * Treats the call as an explicit request. It clears the pending refresh and sets loadPending,
    * so a failure reaches the listener. An exception from the load is sent with its full stack
    * trace as the message.
    */
   @Override
   public final void loadAd() {
      if (this.handler != null) {
         this.handler.removeCallbacks(this.refreshRunnable);
      }

      this.loadPending = true;
      if (this.loadManager != null) {
         try {
            this.loadNativeAd();
         } catch (Exception e) {
            e.printStackTrace();
            if (this.listener != null) {
               this.listener.onError(new ADError(-1, Log.getStackTraceString(e)));
            }
         }
      } else {
         if (this.listener != null) {
            this.listener.onError(new ADError(-1, "未创建对象"));
         }
      }

   }

   /**
    * Used by the first load, by loadAd, and by timed refreshes from KsBannerHandler. It reports
    * the request, once for each of them.
    */
   final void loadNativeAd() throws Exception {
      if (this.isReport) {
         AdReporter.reportRequest(this.activity, 5, 10, this.slotId);
      }
      // The result arrives later in a new KsNativeAdListener that holds this host.
      KsScene scene = (new KsScene.Builder(Long.parseLong(this.slotId))).adNum(this.adNum)
              .build();
      this.loadManager.loadNativeAd(scene, new KsNativeAdListener(this));

   }

   @Override
   public final void removeBanner() {
      try {
         destroyBanner();
      } catch (Exception e) {
         AdLogger.logError("ad", "remove banner", e);
      }

   }

   @Override
   public final void setBackgroupColor(String color) {
      if (DensityUtil.isEmpty(color)) {
         // An empty value means fully transparent. A value that fails to parse is still stored,
         // and parsing it fails again quietly at each render.
         color = "#00000000";
      }

      this.defaultBgColor = color;
      if (this.bannerView != null) {
         try {
            this.bannerView.setBackgroundColor(Color.parseColor(this.defaultBgColor));
         } catch (Exception ignored) {
         }
      }

   }

   @Override
   public final void setRefresh(int refresh) {
      this.refresh = refresh;
      // refresh interval is kept between 30 and 120 seconds; 0 disables it
      if (this.refresh < 30 && this.refresh != 0) {
         this.refresh = 30;
      }

      if (this.refresh > 120) {
         this.refresh = 120;
      }

      // Before a banner exists, only the value is stored, and renderBanner arms the timer with it
      // later.
      if (this.bannerView != null) {
         this.handler.removeCallbacks(this.refreshRunnable);
         if (this.refresh > 0) {
            this.handler.postDelayed(this.refreshRunnable, (long)(this.refresh * 1000));
         }
      }

   }

   @Override
   public final void setShowClose(boolean showClose) {
      this.showClose = showClose;
      if (this.bannerView != null) {
         try {
            ((AdNativeBanner)this.bannerView).closeButton.setVisibility(this.showClose ? View.VISIBLE : View.GONE);
            ((AdNativeBanner)this.bannerView).closeButton.setOnClickListener(this.showClose ? new CloseClickListener((AdNativeBanner)this.bannerView, this.nativeAd) : null);
         } catch (Exception e) {
            e.printStackTrace();
            AdLogger.logError("ad", "banner setShowClose:", e);
         }
      }

   }

   @Override
   public final void setSubtitleColor(String subtitleColor) {
      this.subtitleColor = subtitleColor;
      // Each style setter stores its value for later renders and also applies it to a live
      // AdNativeBanner.
      if (this.bannerView != null && this.bannerView instanceof AdNativeBanner) {
         ((AdNativeBanner)this.bannerView).setSubtitleColor(subtitleColor);
      }

   }

   @Override
   public final void setSubtitleFontSize(float subtitleFontSize) {
      this.subtitleFontSize = subtitleFontSize;
      if (this.bannerView != null && this.bannerView instanceof AdNativeBanner) {
         ((AdNativeBanner)this.bannerView).setSubtitleFontSize(subtitleFontSize);
      }

   }

   @Override
   public final void setTitleColor(String titleColor) {
      this.titleColor = titleColor;
      if (this.bannerView != null && this.bannerView instanceof AdNativeBanner) {
         ((AdNativeBanner)this.bannerView).setTitleColor(titleColor);
      }

   }

   @Override
   public final void setTitleFontSize(float titleFontSize) {
      this.titleFontSize = titleFontSize;
      if (this.bannerView != null && this.bannerView instanceof AdNativeBanner) {
         ((AdNativeBanner)this.bannerView).setTitleFontSize(titleFontSize);
      }

   }

   @Override
   public final void setVisible(boolean visible) {
      // The value is stored in autoShow, so hiding also stops the next render from showing itself.
      // Each call with true reports a show, even when the banner is already visible.
      this.autoShow = visible;
      if (this.isReport && visible) {
         AdReporter.reportShow(this.activity, 5, 10, this.slot.getAdId());
      }

      if (this.bannerContainer != null) {
         this.bannerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
      }

   }

   final class CloseClickListener implements View.OnClickListener {
      private KsNativeAd ad;
      private BannerHost outer = BannerHost.this;
      private ViewGroup group;

      private CloseClickListener(ViewGroup group, KsNativeAd ad) {
      }

      /**
       * Calls onClose and then destroyBanner. If either throws, destroyBanner is tried once more
       * so the timer and the views are still cleared.
       */
      @Override
      public final void onClick(View view) {
         try {
            if (this.outer.listener != null) {
               this.outer.listener.onClose();
            }

            this.outer.destroyBanner();
         } catch (Exception e) {
            AdLogger.logError("ad", "adnativecustombanner.closedClick", e);

            try {
               this.outer.destroyBanner();
            } catch (Exception e2) {
               e2.printStackTrace();
            }
         }

      }
   }
}
