/*
 * Shows native ads from TTAdSdk inside a caller's ViewGroup or, through the margin constructor, in
 * a white overlay added to the activity. Either constructor stores the layout settings and checks
 * the stored APPID1 preference. It then posts a NativeCustomTT2LoadTask on the container; that
 * task calls loadAd, which sizes and sends an AdSlot request whose result arrives in
 * NativeLoadListener. onAdsLoaded swaps the ads list, builds one card per ad, adds close buttons
 * and download listeners, and registers each card for clicks. The ads list, the downloading flag
 * and codeId are shared with the inner listeners and with NativeCustomTT2InteractionListener.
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
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADNativeCustomListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.ads.ANativeCustom;
import common.DensityUtil;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ad.view.AdNative1Image2Text;
import com.calvoria.ad.view.AdNative2Image2Text;
import com.calvoria.ad.view.AdNative3Image;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ad.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Extends ANativeCustom, whose fields (slot, container, listener, width, height, isWindow,
 * isReport and others) carry the state between the constructor, load and render steps.
 */
public final class NativeCustomTT2 extends ANativeCustom {
   /**
    * Created in the constructor only when the AppId check passes; while it is null, loadAd sends
    * no request and onAdsLoaded never calls onSuccess.
    */
   private TTAdNative adNative;
   /**
    * Filled from slot.getAdId() in requestAd before the delayed load runs, so every request and
    * report uses that ad id; it stays empty until then.
    */
   String codeId = "";
   /**
    * Holds the ads currently on screen; ClickCloseListener removes entries from it and destroys
    * the view once it empties.
    */
   private List ads = new ArrayList();
   /**
    * Number of ads to request; the constructors raise any value at or below zero to 1, but loadAd
    * stores its argument as given.
    */
   int adCount = 1;
   /**
    * Set by DownloadListener while a download runs and read by the interaction listener when a
    * download ad is clicked.
    */
   boolean downloading = false;

   /**
    * Overlay variant: margins are in dp and the container is created here rather than supplied.
    * When activity is null no container is made, and checkPreconditions in requestAd reports to
    * the listener and throws out of this constructor.
    */
   public NativeCustomTT2(Activity activity, int width, int height, int leftMargin, int topMargin, boolean autoShow, boolean canClosed, int count, String target, ADNativeCustomListener listener, AdSlotConfig slot) throws Exception {
      try {
         // Runs before this constructor assigns any field, so it acts on whatever state the object
         // already has; a failure is only printed.
         this.destroy();
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.slot = slot;
      this.width = width;
      this.height = height;
      this.leftMargin = leftMargin;
      this.topMargin = topMargin;
      this.activity = activity;
      this.autoShow = autoShow;
      if(count <= 0) {
         count = 1;
      }

      this.adCount = count;
      this.canClosed = canClosed;
      this.listener = listener;
      this.target = target;
      // isReport decides whether load, request, show, click and error events go to AdReporter.
      this.isReport = ADShow.isRt(activity);
      if(this.activity != null) {
         // Overlay mode: a white FrameLayout, wrap_content and centred, is
         // laid over the activity content. isWindow makes destroy detach it again and makes
         // multi-ad results scroll.
         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         params.topMargin = DensityUtil.dp2px(activity, topMargin);
         params.leftMargin = DensityUtil.dp2px(activity, leftMargin);
         params.gravity = Gravity.CENTER;
         this.container = new FrameLayout(activity);
         this.container.setBackgroundColor(Color.parseColor("#ffffff"));
         this.activity.addContentView(this.container, params);
         this.isWindow = true;
      }

      // A load is posted only if the APPID1 preference is non-empty; when it is empty and a
      // listener exists, the listener gets an error and nothing is requested. With no listener, or
      // no activity, the request goes ahead anyway.
      if(activity != null && DensityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID1", "")) && this.listener != null) {
         this.listener.onError(new ADError(-1, "网盟AppId空"));
      } else {
         this.isReport = ADShow.isRt(activity);
         this.adNative = TTAdSdk.getAdManager().createAdNative(activity);
         this.requestAd(this.container);
      }
   }

   /**
    * Caller-supplied container variant: no overlay is added, isWindow is not set here and no
    * margins are taken.
    */
   public NativeCustomTT2(Activity activity, int width, int height, ViewGroup container, boolean autoShow, boolean canClosed, int count, String target, ADNativeCustomListener listener, AdSlotConfig slot) throws Exception {
      try {
         this.destroy();
      } catch (Exception e) {
         AdLogger.logError("ad", "initNativeCustomTT.destory", e);
      }

      this.slot = slot;
      this.width = width;
      this.height = height;
      this.activity = activity;
      this.autoShow = autoShow;
      this.container = container;
      if(count <= 0) {
         count = 1;
      }

      this.adCount = count;
      this.canClosed = canClosed;
      this.listener = listener;
      this.target = target;
      this.isReport = ADShow.isRt(activity);
      if(activity != null && DensityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID1", "")) && this.listener != null) {
         this.listener.onError(new ADError(-1, "网盟AppId空"));
      } else {
         this.isReport = ADShow.isRt(activity);
         this.adNative = TTAdSdk.getAdManager().createAdNative(activity);
         // A null container makes checkPreconditions report and throw before anything is posted.
         this.requestAd(container);
      }
   }

   /**
    * Image size in pixels: width -1 is the screen width, -2 or 0 is screen width minus 100, any
    * other value goes through dp2px; height -1 is the screen height, -2 or 0 keeps 600, any other
    * value goes through dp2px. Without an activity both stay 600. Example: width -2 with a screen
    * width of 1080 gives 980.
    */
   private AdSlot buildAdSlot() {
      int imageHeight = 600;
      int imageWidth = 600;
      if(this.activity != null) {
         if(this.width == -1) {
            imageWidth = ScreenUtil.getScreenWidth(this.activity);
         } else if(this.width != -2 && this.width != 0) {
            imageWidth = DensityUtil.dp2px(this.activity, this.width);
         } else {
            imageWidth = ScreenUtil.getScreenWidth(this.activity) - 100;
         }

         if(this.height == -1) {
            imageHeight = ScreenUtil.getScreenHeight(this.activity);
         } else if(this.height != -2 && this.height != 0) {
            imageHeight = DensityUtil.dp2px(this.activity, this.height);
         }
      }

      AdSlot.Builder builder = (new AdSlot.Builder()).setSupportDeepLink(true).setImageAcceptedSize(imageWidth, imageHeight).setAdCount(this.adCount);
      builder.setNativeAdType(2);
      builder.setCodeId(this.codeId);
      return builder.build();
   }

   /**
    * codeId is read before the precondition check. The load runs 100 ms later through the
    * container's View.postDelayed, so loadAd runs on that view's UI thread.
    */
   private void requestAd(ViewGroup group) throws Exception {
      this.codeId = this.slot.getAdId();
      this.checkPreconditions();
      group.postDelayed(new NativeCustomTT2LoadTask(this), 100L);
   }

   /**
    * Called from the SDK load callback and synchronized with clearAds. It empties the old list,
    * re-checks preconditions, replaces the ads and rebuilds the container's children. Every
    * exception, including a failed precondition, is only logged here.
    */
   private synchronized void onAdsLoaded(List loadedAds) {
      this.clearAds();

      try {
         this.checkPreconditions();
         // Only autoShow unhides the container; otherwise it stays GONE from loadAd's
         // setVisible(false) until the caller shows it.
         if(this.container != null && this.autoShow) {
            this.container.setVisibility(View.VISIBLE);
         }

         // Drops the cards of an earlier load so repeated loads do not stack.
         if(this.container != null && this.container.getChildCount() > 0) {
            this.container.removeAllViews();
         }

         if(this.ads == null) {
            this.ads = loadedAds;
         } else {
            this.ads.clear();
            this.ads.addAll(loadedAds);
         }

         if(this.isReport) {
            AdReporter.reportLoaded(this.activity, 2, 5, this.codeId);
         }

         if(this.container != null) {
            LinearLayout layout = null;
            // With more than one ad the cards go in a vertical LinearLayout, wrapped in a
            // ScrollView in overlay mode; a single card is added straight to the container.
            if(this.ads.size() > 1) {
               layout = new LinearLayout(this.activity);
               layout.setOrientation(LinearLayout.VERTICAL);
               layout.setGravity(Gravity.CENTER_HORIZONTAL);
               ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
               if(this.isWindow) {
                  ScrollView scrollView = new ScrollView(this.activity);
                  this.container.addView(scrollView);
                  scrollView.addView(layout, layoutParams);
               } else {
                  this.container.addView(layout, layoutParams);
               }
            }

            // One card per loaded ad; group ends up as the view that gets the close button, the
            // size and the click registration.
            for(TTNativeAd ad : (List<TTNativeAd>)loadedAds) {
               List imageList = ad.getImageList();
               ViewGroup group;
               // Group-image mode uses the three-image card with every valid image URL. Small-image
               // mode uses the single-image card with the first valid image. Any other mode uses the
               // two-text card with its media view hidden and its big image shown.
               if(ad.getImageMode() == TTAdConstant.IMAGE_MODE_GROUP_IMG) {
                  ArrayList imageUrls = new ArrayList();
                  Iterator imageIterator = imageList.iterator();

                  // Null or invalid images are skipped; if none is valid the card gets an empty
                  // list.
                  while(imageIterator.hasNext()) {
                     TTImage image = (TTImage)imageIterator.next();
                     if(image != null && image.isValid()) {
                        imageUrls.add(image.getImageUrl());
                     }
                  }

                  AdNative3Image imageView = new AdNative3Image(this.activity);
                  imageView.setText(ad.getDescription());
                  imageView.setTitle(ad.getTitle());
                  imageView.setImages(imageUrls);
                  imageView.setLogoImage(ad.getAdLogo());
                  // The card's built-in close button is always hidden; a separate one is added
                  // below when canClosed is set.
                  imageView.closeButton.setVisibility(View.GONE);
                  group = imageView;
               } else if(ad.getImageMode() == TTAdConstant.IMAGE_MODE_SMALL_IMG) {
                  AdNative1Image2Text textView = new AdNative1Image2Text(this.activity);
                  Iterator imageIterator = imageList.iterator();

                  // Only the first valid image is used; if there is none, setBigImage is never
                  // called.
                  while(imageIterator.hasNext()) {
                     TTImage image = (TTImage)imageIterator.next();
                     if(image != null && image.isValid()) {
                        textView.setBigImage(image.getImageUrl());
                        break;
                     }
                  }

                  textView.setLogoImage(ad.getAdLogo());
                  textView.setTitle(ad.getTitle());
                  textView.setText(ad.getDescription());
                  textView.closeButton.setVisibility(View.GONE);
                  group = textView;
               } else {
                  AdNative2Image2Text textView = new AdNative2Image2Text(this.activity);
                  textView.setTitle(ad.getTitle());
                  textView.setText(ad.getDescription());
                  Iterator imageIterator = imageList.iterator();

                  while(imageIterator.hasNext()) {
                     TTImage image = (TTImage)imageIterator.next();
                     if(image != null && image.isValid()) {
                        textView.setBigImage(image.getImageUrl());
                        break;
                     }
                  }

                  textView.setLogoImage(ad.getAdLogo());
                  textView.mediaView.setVisibility(View.GONE);
                  textView.bigImageView.setVisibility(View.VISIBLE);
                  textView.closeButton.setVisibility(View.GONE);
                  group = textView;
               }

               // The close button is a 30 dp white "╳" on a 30%-black circle (0x4D alpha), pinned
               // top-right with 2 dp margins. Each card gets its own close
               // listener.
               if(this.canClosed) {
                  TextView closeView = new TextView(this.activity);
                  closeView.setTextColor(Color.WHITE);
                  closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
                  closeView.setText("╳");
                  closeView.setGravity(Gravity.CENTER);
                  GradientDrawable drawable = new GradientDrawable();
                  drawable.setShape(GradientDrawable.OVAL);
                  drawable.setColor(Color.parseColor("#4D000000"));
                  drawable.setCornerRadius(DensityUtil.dp2px(this.activity, 15.0F));
                  // setBackground exists only from API 16 (Jelly Bean); older versions need
                  // setBackgroundDrawable.
                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                     closeView.setBackground(drawable);
                  } else {
                     closeView.setBackgroundDrawable(drawable);
                  }

                  int size = DensityUtil.dp2px(this.activity, 30.0F);
                  FrameLayout.LayoutParams closeParams;
                  (closeParams = new FrameLayout.LayoutParams(size, size)).gravity = Gravity.RIGHT | Gravity.TOP;
                  closeParams.topMargin = DensityUtil.dp2px(this.activity, 2.0F);
                  closeParams.rightMargin = DensityUtil.dp2px(this.activity, 2.0F);
                  group.addView(closeView, closeParams);
                  // The listener keeps this card and its ad, so a tap removes just that one.
                  closeView.setOnClickListener(new ClickCloseListener(group, ad));
               }

               // Card size: -1 and -2 map to MATCH_PARENT and WRAP_CONTENT, positive values go
               // through dp2px, and 0 or other negatives keep full width and wrapped height.
               ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
               if(this.width == -1) {
                  params.width = ViewGroup.LayoutParams.MATCH_PARENT;
               } else if(this.width == -2) {
                  params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
               } else if(this.width > 0) {
                  params.width = DensityUtil.dp2px(this.activity, this.width);
               }

               if(this.height == -1) {
                  params.height = ViewGroup.LayoutParams.MATCH_PARENT;
               } else if(this.height == -2) {
                  params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
               } else if(this.height > 0) {
                  params.height = DensityUtil.dp2px(this.activity, this.height);
               }

               // layout is null only when a single ad was loaded.
               if(layout == null) {
                  this.container.addView(group, params);
               } else {
                  layout.addView(group, params);
               }

               group.setBackgroundResource(android.R.color.white);
               // A download listener is attached only for interaction type 4, the same type that
               // NativeCustomTT2InteractionListener checks against the downloading flag.
               if(ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                  // Only download ads get the activity and a DownloadListener, which keeps the
                  // shared downloading flag in step.
                  ad.setActivityForDownloadApp(this.activity);
                  ad.setDownloadListener(new DownloadListener());
               }

               // The whole card is both the click view and the creative view, so a tap anywhere on
               // it reaches NativeCustomTT2InteractionListener.
               List<View> clickViews = new ArrayList<>();
               clickViews.add(group);
               List<View> creativeViews = new ArrayList<>();
               creativeViews.add(group);
               ad.registerViewForInteraction(group, clickViews, creativeViews, new NativeCustomTT2InteractionListener(this));
               // This runs once per card, so with autoShow and reporting on, a show report is sent
               // for each ad.
               if(this.autoShow) {
                  this.setVisible(true);
               }
            }

            // onSuccess fires once, after all cards are added.
            if(this.listener != null && this.adNative != null) {
               this.listener.onSuccess();
            }
         } else {
            if(this.listener != null && this.adNative != null) {
               this.listener.onError(new ADError(-1, "广告容器为null"));
            }

            try {
               this.destroy();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } catch (Exception e) {
         AdLogger.logError("ad", "addAd", e);
      }

   }

   /**
    * Same size mapping as the cards in onAdsLoaded: -1 and -2 give MATCH_PARENT and WRAP_CONTENT,
    * positive values go through dp2px, anything else keeps full width and wrapped height.
    */
   private ViewGroup.LayoutParams buildLayoutParams() {
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      if(this.width == -1) {
         params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      } else if(this.width == -2) {
         params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      } else if(this.width > 0) {
         params.width = DensityUtil.dp2px(this.activity, this.width);
      }

      if(this.height == -1) {
         params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      } else if(this.height == -2) {
         params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      } else if(this.height > 0) {
         params.height = DensityUtil.dp2px(this.activity, this.height);
      }

      return params;
   }

   /**
    * Like requestAd but keeps the current codeId; it throws on the same preconditions before
    * posting.
    */
   private void scheduleLoad(ViewGroup group) throws Exception {
      this.checkPreconditions();
      group.postDelayed(new NativeCustomTT2LoadTask(this), 100L);
   }

   /**
    * Builds the 30 dp round close view used in onAdsLoaded, pins it top-right in group and returns
    * it so the caller can attach a click listener.
    */
   private TextView addCloseButton(ViewGroup group) {
      TextView closeView = new TextView(this.activity);
      closeView.setTextColor(Color.WHITE);
      closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
      closeView.setText("╳");
      closeView.setGravity(Gravity.CENTER);
      GradientDrawable drawable = new GradientDrawable();
      drawable.setShape(GradientDrawable.OVAL);
      drawable.setColor(Color.parseColor("#4D000000"));
      drawable.setCornerRadius(DensityUtil.dp2px(this.activity, 15.0F));
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         closeView.setBackground(drawable);
      } else {
         closeView.setBackgroundDrawable(drawable);
      }

      int size = DensityUtil.dp2px(this.activity, 30.0F);
      FrameLayout.LayoutParams params;
      (params = new FrameLayout.LayoutParams(size, size)).gravity = Gravity.RIGHT | Gravity.TOP;
      params.topMargin = DensityUtil.dp2px(this.activity, 2.0F);
      params.rightMargin = DensityUtil.dp2px(this.activity, 2.0F);
      group.addView(closeView, params);
      return closeView;
   }

   /**
    * Synchronized with onAdsLoaded; any error while emptying the list is logged, not thrown.
    */
   private synchronized void clearAds() {
      if(this.ads != null) {
         try {
            Iterator iterator = this.ads.iterator();

            while(iterator.hasNext()) {
               iterator.next();
            }

            this.ads.clear();
         } catch (Exception e) {
            AdLogger.logError("ad", "destroy", e);
         }
      }

   }

   /**
    * Activity is checked before container. Each failure both tells the listener and throws, so a
    * caller that catches the exception must not send a second onError. Example: with an activity
    * but a null container, the listener gets the container error and requestAd passes the
    * Exception up to the constructor.
    */
   private void checkPreconditions() throws Exception {
      Exception error;
      if(this.activity == null) {
         if(this.listener != null) {
            this.listener.onError(new ADError(-1, "Activity不能为null"));
         }

         error = new Exception("Activity不能为null");
         AdLogger.logError("ad", "adnativecustomTT.precondition", error);
         throw error;
      } else if(this.container == null) {
         if(this.listener != null) {
            this.listener.onError(new ADError(-1, "广告位置容器不能为null"));
         }

         error = new Exception("广告容器不能为null");
         AdLogger.logError("ad", "adnativecustomTT.precondition", error);
         throw error;
      }
   }

   /**
    * Empties the container and, in overlay mode, detaches it from its parent. clearAds runs in
    * finally, so the ads list is emptied even when removing views fails; the container reference
    * itself is kept.
    */
   @Override
   public final void destroy() {
      try {
         if(this.container != null) {
            this.container.removeAllViews();
            if(this.isWindow) {
               ViewGroup parent = (ViewGroup)this.container.getParent();
               if(parent != null) {
                  parent.removeView(this.container);
               }
            }
         }
      } catch (Exception e) {
         AdLogger.logError("ad", "destory", e);
      } finally {
         this.clearAds();
      }

   }

   /**
    * Public entry, also reached from NativeCustomTT2LoadTask. It hides the container unless
    * autoShow is set, then requests count ads; results come back in NativeLoadListener. Nothing is
    * requested while adNative is null.
    */
   @Override
   public final void loadAd(int count) {
      if(!this.autoShow) {
         this.setVisible(false);
      }

      this.adCount = count;

      try {
         this.checkPreconditions();
         if(this.adNative != null) {
            if(this.isReport) {
               AdReporter.reportRequest(this.activity, 2, 5, this.codeId);
            }

            // Same size rules as buildAdSlot.
            int imageHeight = 600;
            int imageWidth = 600;
            if(this.activity != null) {
               if(this.width == -1) {
                  imageWidth = ScreenUtil.getScreenWidth(this.activity);
               } else if(this.width != -2 && this.width != 0) {
                  imageWidth = DensityUtil.dp2px(this.activity, this.width);
               } else {
                  imageWidth = ScreenUtil.getScreenWidth(this.activity) - 100;
               }

               if(this.height == -1) {
                  imageHeight = ScreenUtil.getScreenHeight(this.activity);
               } else if(this.height != -2 && this.height != 0) {
                  imageHeight = DensityUtil.dp2px(this.activity, this.height);
               }
            }

            AdSlot.Builder builder = (new AdSlot.Builder()).setSupportDeepLink(true).setImageAcceptedSize(imageWidth, imageHeight).setAdCount(this.adCount);
            builder.setNativeAdType(2);
            builder.setCodeId(this.codeId);
            this.adNative.loadNativeAd(builder.build(), new NativeLoadListener());
         }
      } catch (Exception e) {
         AdLogger.logError("ad", "NativeCustomTT.loadAd", e);
      }

   }

   /**
    * Hidden means GONE, so the container takes no layout space. Each call with true sends a show
    * report when reporting is on, even if the container was already visible.
    */
   @Override
   public final void setVisible(boolean visible) {
      if(this.container != null) {
         int visibility;
         if(visible) {
            visibility = View.VISIBLE;
         } else {
            visibility = View.GONE;
         }

         this.container.setVisibility(visibility);
         if(visible && this.isReport) {
            AdReporter.reportShow(this.activity, 2, 5, this.codeId);
         }
      }

   }

   /**
    * Handles one card's close. It tells the listener first, then either removes just that card or
    * destroys everything once no ads remain.
    */
   final class ClickCloseListener implements View.OnClickListener {
      private TTNativeAd ad;
      private ViewGroup group;
      private boolean closed;
      private NativeCustomTT2 owner = NativeCustomTT2.this;

      private ClickCloseListener(ViewGroup group, TTNativeAd ad) {
         this.group = group;
         this.ad = ad;
      }

      @Override
      public final void onClick(View view) {
         try {
            if(this.group != null && this.owner.ads != null && this.ad != null) {
               if(this.owner.listener != null) {
                  // The index is taken before removal, so it is the ad's position among the ads
                  // still shown at that moment.
                  this.owner.listener.onClose(this.owner.ads.indexOf(this.ad), this.group);
               }

               // A second tap on a card whose ad is already removed stops here.
               boolean removed = this.owner.ads.remove(this.ad);
               if(!removed) {
                  return;
               }

               // Closing the last ad destroys the whole view, which also detaches an overlay.
               if(this.owner.ads.size() == 0) {
                  NativeCustomTT2.this.destroy();
                  return;
               }

               // Removes only this card from its parent, either the container or the vertical
               // layout. A card with no parent throws here, and the catch then destroys
               // everything.
               ViewGroup parent = (ViewGroup)this.group.getParent();
               if(parent.getChildCount() > 0) {
                  parent.removeView(this.group);
                  return;
               }

               NativeCustomTT2.this.destroy();
            }

         } catch (Exception e) {
            // Any failure while closing falls back to destroying the whole view.
            AdLogger.logError("ad", "adnativecustomTT.closedClick", e);

            try {
               NativeCustomTT2.this.destroy();
            } catch (Exception e2) {
               e2.printStackTrace();
            }
         }
      }
   }

   /**
    * Keeps the owner's downloading flag in step with SDK download states. Progress sets it, while
    * idle, failure, finish and pause clear it; failure, finish and pause also show a toast.
    */
   final class DownloadListener implements TTAppDownloadListener {
      private NativeCustomTT2 owner = NativeCustomTT2.this;

      @Override
      public final void onIdle() {
         this.owner.downloading = false;
      }

      @Override
      public final void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
         // Progress callbacks repeat; the flag limits the toast to the first progress call of each
         // download run.
         if(!this.owner.downloading) {
            this.owner.downloading = true;
            DensityUtil.showToast(this.owner.activity, "下载中...");
         }

      }

      @Override
      public final void onInstalled(String fileName, String appName) {
      }

      @Override
      public final void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
         DensityUtil.showToast(this.owner.activity, "下载失败");
         this.owner.downloading = false;
      }

      @Override
      public final void onDownloadFinished(long totalBytes, String fileName, String appName) {
         DensityUtil.showToast(this.owner.activity, "下载完成");
         this.owner.downloading = false;
      }

      @Override
      public final void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
         DensityUtil.showToast(this.owner.activity, "下载暂停");
         this.owner.downloading = false;
      }
   }

   /**
    * Passes the SDK load result on: errors are logged, reported and forwarded as an ADError with
    * the SDK code, and loaded ads go to onAdsLoaded.
    */
   final class NativeLoadListener implements TTAdNative.NativeAdListener {
      private NativeCustomTT2 owner = NativeCustomTT2.this;

      @Override
      public final void onError(int code, String message) {
         AdLogger.logError("ad", "adnativecustomTT.onADError", new Exception(code + message));
         if(this.owner.isReport) {
            AdReporter.reportError(this.owner.activity, 2, 5, this.owner.codeId, message);
         }

         if(this.owner.listener != null) {
            this.owner.listener.onError(new ADError(code, message));
         }
      }

      @Override
      public final void onNativeAdLoad(List loadedAds) {
         this.owner.onAdsLoaded(loadedAds);
      }
   }
}
