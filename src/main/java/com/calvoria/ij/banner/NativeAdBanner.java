/*
 * Shows a native ad, fetched through a NativeUnifiedAD loader, as a banner inside a host container
 * view and keeps it refreshed. Each constructor sets up the container and its height, then calls
 * requestAd, which checks that the activity is running and the container exists before it starts a
 * load. showBanner builds an AdNativeBanner from adData, binds it for click tracking, attaches it
 * and schedules refreshTask on refreshHandler when refresh is positive. Styling setters store
 * their values for the next showBanner and also apply them to the current bannerView, while
 * releaseBanner cancels the pending refresh and empties the container.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import common.DensityUtil;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ad.util.ResourceHelper;
import com.calvoria.ad.view.AdNativeBanner;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.api.BannerPosition;
import com.calvoria.ij.api.ads.ABanner;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;

public final class NativeAdBanner extends ABanner {
	/**
	 * Created anew by each requestAd or requestAdAgain call, and reused by loadAd, which reports
	 * an error to the listener when it is still null.
	 */
	NativeUnifiedAD adLoader;
	String posId = "";
	NativeUnifiedADData adData = null;
	/**
	 * Number of ads asked for in each loadData call.
	 */
	int adCount = 1;
	boolean needLoad = true;
	/**
	 * Posts refreshTask, and every scheduling path removes the pending task first so at most one
	 * refresh is queued at a time.
	 */
	Handler refreshHandler = new NativeAdBannerHandler(this);

	private NativeAdBanner() {

	}

	public NativeAdBanner(Activity activity, int containerId, boolean autoShow, String target, ADListener listener,
			AdSlotConfig slot) throws Exception {
		// Runs before any field is assigned here, so only the refresh cancel can act; bannerView
		// and bannerContainer are still null.
		try {
			this.releaseBanner();
		} catch (Exception e) {
			AdLogger.logError("ad", "initBanner.destory", e);
		}

		this.slot = slot;
		this.activity = activity;
		this.autoShow = autoShow;
		this.listener = listener;
		this.target = target;
		// Height starts at 50dp and is replaced by the container's own layout height only when
		// that height is positive; MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep the 50dp default.
		this.defaultHeight = DensityUtil.dp2px(this.activity, 50.0F);
		if (this.activity != null) {
			try {
				this.bannerContainer = this.activity.findViewById(containerId);
				if (this.bannerContainer != null) {
					int h = this.bannerContainer.getLayoutParams().height;
					if (h > 0) {
						this.defaultHeight = h;
					}
				}
			} catch (Exception e) {
				AdLogger.logError("ad", "initBanner", e);
				this.bannerContainer = null;
				// Any failure while looking up the container or reading its layout params is
				// turned into a constructor failure, so no half-built banner is returned.
				throw new Exception("初始化失败,广告容器未找到");
			}
		}

		this.requestAd();
	}

	public NativeAdBanner(Activity activity, ViewGroup container, boolean autoShow, String target, ADListener listener,
			AdSlotConfig slot) throws Exception {
		try {
			this.releaseBanner();
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.slot = slot;
		this.activity = activity;
		this.autoShow = autoShow;
		this.bannerContainer = container;
		this.target = target;
		this.listener = listener;
		this.defaultHeight = DensityUtil.dp2px(this.activity, 50.0F);
		if (this.bannerContainer != null) {
			int h = this.bannerContainer.getLayoutParams().height;
			if (h > 0) {
				this.defaultHeight = h;
			}
		}

		this.requestAd();
	}

	public NativeAdBanner(Activity activity, BannerPosition position, int margin, boolean autoShow, String target,
			ADListener listener, AdSlotConfig slot) throws Exception {
		try {
			this.releaseBanner();
		} catch (Exception e) {
			AdLogger.logError("ad", "initBanner.destory", e);
		}

		this.slot = slot;
		this.activity = activity;
		this.autoShow = autoShow;
		this.listener = listener;
		this.target = target;
		this.defaultHeight = DensityUtil.dp2px(this.activity, 50.0F);
		if (this.activity != null) {
			// The window banner spans the full width at the default 50dp height, because there is
			// no container height to read yet.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.defaultHeight);
			if (position == BannerPosition.TOP) {
				params.topMargin = margin;
				// 49 is TOP | CENTER_HORIZONTAL and 81 is BOTTOM | CENTER_HORIZONTAL in Android
				// Gravity terms, so the margin is measured from the chosen edge.
				params.gravity = 49;
			} else {
				params.bottomMargin = margin;
				params.gravity = 81;
			}

			this.bannerContainer = new FrameLayout(activity);
			this.activity.addContentView(this.bannerContainer, params);
			// Marks the banner as added straight onto the activity's content window instead of
			// into a caller-owned container.
			this.isWindow = true;
		}

		this.requestAd();
	}

	/**
	 * Reads the slot settings, then fails fast: on each failed check the listener gets onError and
	 * the same message is also logged and thrown, so callers see the failure both ways.
	 */
	private void requestAd() throws Exception {
		this.isReport = ADShow.isRt(this.activity);
		this.posId = this.slot.getAdId();
		this.showClose = this.slot.getShowClose() == 1;
		if (!DensityUtil.isActivityRunning(this.activity)) {
			if (this.listener != null) {
				this.listener.onError(new ADError(-1, "Activity is not running"));
			}

			Exception e = new Exception("Activity is not running");
			AdLogger.logError("ad", "adbanner.precondition", e);
			throw e;
		} else if (this.bannerContainer == null) {
			if (this.listener != null) {
				this.listener.onError(new ADError(-1, "广告位置容器不能为null"));
			}

			Exception e = new Exception("广告位置容器不能为null");
			AdLogger.logError("ad", "adbanner.precondition", e);
			throw e;
		} else {
			// A new UnifiedAdListener bound to this banner receives the load result for the loader
			// created here.
			this.adLoader = new NativeUnifiedAD(this.activity, this.slot.getAdId(), new UnifiedAdListener(this));
			if (this.isReport) {
				AdReporter.reportRequest(this.activity, 1, 10, this.posId);
			}

			this.adLoader.loadData(this.adCount);
		}
	}

	/**
	 * Repeats requestAd's checks and load but does not reread isReport, posId or showClose, so it
	 * relies on values that an earlier requestAd already set.
	 */
	private void requestAdAgain() throws Exception {
		if (!DensityUtil.isActivityRunning(this.activity)) {
			if (this.listener != null) {
				this.listener.onError(new ADError(-1, "Activity is not running"));
			}

			Exception e = new Exception("Activity is not running");
			AdLogger.logError("ad", "adbanner.precondition", e);
			throw e;
		} else if (this.bannerContainer == null) {
			if (this.listener != null) {
				this.listener.onError(new ADError(-1, "广告位置容器不能为null"));
			}

			Exception e = new Exception("广告位置容器不能为null");
			AdLogger.logError("ad", "adbanner.precondition", e);
			throw e;
		} else {
			this.adLoader = new NativeUnifiedAD(this.activity, this.slot.getAdId(), new UnifiedAdListener(this));
			if (this.isReport) {
				AdReporter.reportRequest(this.activity, 1, 10, this.posId);
			}

			this.adLoader.loadData(this.adCount);
		}
	}

	/**
	 * Runs the same two checks as requestAd without starting a load.
	 */
	private void checkPrecondition() throws Exception {
		if (!DensityUtil.isActivityRunning(this.activity)) {
			if (this.listener != null) {
				this.listener.onError(new ADError(-1, "Activity is not running"));
			}

			Exception e = new Exception("Activity is not running");
			AdLogger.logError("ad", "adbanner.precondition", e);
			throw e;
		} else if (this.bannerContainer == null) {
			if (this.listener != null) {
				this.listener.onError(new ADError(-1, "广告位置容器不能为null"));
			}

			Exception e = new Exception("广告位置容器不能为null");
			AdLogger.logError("ad", "adbanner.precondition", e);
			throw e;
		}
	}

	/**
	 * Uses the slot's own app id when it is present, otherwise asks ADShow for one using this
	 * banner's target.
	 */
	private String resolveAppId() {
		if (DensityUtil.isEmpty(this.slot.getAppId())) {
			return ADShow.getInstance().getAppId(this.activity, 10, this.target, 1);
		}
		return this.slot.getAppId();
	}

	@Override
	public final void loadAd() {
		// Cancels a pending auto-refresh so a manual load and a timed one do not overlap.
		if (this.refreshHandler != null) {
			this.refreshHandler.removeCallbacks(this.refreshTask);
		}

		this.needLoad = true;
		if (this.adLoader != null) {
			if (this.isReport) {
				AdReporter.reportRequest(this.activity, 1, 10, this.posId);
			}

			this.adLoader.loadData(this.adCount);
		} else if (this.listener != null) {
			this.listener.onError(new ADError(-1, "未创建对象"));
		}

	}

	/**
	 * Needs adData to hold a loaded ad, because every adData call below dereferences it directly.
	 */
	void showBanner() {
		List images;
		if (this.bannerContainer != null) {
			this.bannerContainer.removeAllViews();
		}

		images = new ArrayList();
		// Picks a single image source in priority order: the icon URL when present, else the main
		// image URL, else every URL in the image list.
		if (!DensityUtil.isEmpty(this.adData.getIconUrl())) {
			images.add(this.adData.getIconUrl());
		} else if (!DensityUtil.isEmpty(this.adData.getImgUrl())) {
			images.add(this.adData.getImgUrl());
		} else {
			images.addAll(this.adData.getImgList());
		}

		NativeAdContainer container = new NativeAdContainer(this.activity);
		AdNativeBanner banner = new AdNativeBanner(this.activity);
		banner.setHeight(this.defaultHeight);
		banner.setImages(images);
		banner.setTitle(this.adData.getTitle());
		banner.setText(this.adData.getDesc());
		banner.setTitleFontSize(this.titleFontSize);
		banner.setSubtitleFontSize(this.subtitleFontSize);
		banner.setTitleColor(this.titleColor);
		banner.setSubtitleColor(this.subtitleColor);
		// The close button is wired only when closing is enabled. Otherwise it is hidden and has
		// no click handler until setShowClose(true) wires it.
		banner.closeButton.setVisibility(this.showClose ? View.VISIBLE : View.GONE);
		banner.closeButton.setOnClickListener(this.showClose ? new CloseClickListener(banner, this.adData) : null);

		try {
			// The background image is optional, so a failed drawable lookup only prints a stack
			// trace and the banner is still shown.
			int resId = ResourceHelper.getInstance(this.activity).getDrawableId(this.defaultBgImage);
			banner.bigImage.setScaleType(ImageView.ScaleType.FIT_XY);
			banner.setBigImage(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(banner);
		container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Binding the outer NativeAdContainer with the banner as the only clickable view is what
		// lets the loaded ad record clicks on it.
		this.adData.bindAdToView(this.activity, container, null, clickableViews);
		this.adData.setNativeAdEventListener(this.adEventListener);
		this.bannerView = banner;

		try {
			// An unparsable color string is ignored and leaves the view's default background.
			this.bannerView.setBackgroundColor(Color.parseColor(this.defaultBgColor));
		} catch (Exception e) {
			;
		}

		this.bannerContainer.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.defaultHeight));
		// Restarts the refresh countdown from this display, for example refresh 45 posts
		// refreshTask after 45000 ms.
		this.refreshHandler.removeCallbacks(this.refreshTask);
		if (this.refresh > 0) {
			this.refreshHandler.postDelayed(this.refreshTask, (long) (this.refresh * 1000));
		}

		if (this.listener != null && this.activity != null) {
			this.listener.onSuccess();
		}

		// autoShow also reflects the last setVisible call, so a banner hidden by the caller stays
		// hidden after a refresh.
		if (this.autoShow) {
			this.setVisible(true);
		}

	}

	@Override
	public final void removeBanner() {
		try {
			this.releaseBanner();
		} catch (Exception e) {
			AdLogger.logError("ad", "remove banner", e);
		}

	}

	private void releaseBanner() throws Exception {
		if (this.refreshHandler != null) {
			this.refreshHandler.removeCallbacks(this.refreshTask);
		}

		// Only a bannerView that is a UnifiedBannerView gets stopped and destroyed; any other view
		// is only dropped along with the container's children below.
		if (this.bannerView != null && this.bannerView instanceof UnifiedBannerView) {
			((UnifiedBannerView) this.bannerView).setRefresh(0);
			((UnifiedBannerView) this.bannerView).destroy();
		}

		if (this.bannerContainer != null) {
			this.bannerContainer.removeAllViews();
		}

	}

	@Override
	public final void setRefresh(int refresh) {
		// Refresh interval in seconds: 0 disables it, other values are kept within 30..120.
		this.refresh = refresh;
		// Worked values: 10 becomes 30, -5 also becomes 30 because only exactly 0 escapes the
		// lower bound, and 200 becomes 120.
		if (this.refresh < 30 && this.refresh != 0) {
			this.refresh = 30;
		}

		if (this.refresh > 120) {
			this.refresh = 120;
		}

		// With no banner shown yet, the new interval is only stored and takes effect from the next
		// showBanner.
		if (this.bannerView != null) {
			this.refreshHandler.removeCallbacks(this.refreshTask);
			if (this.refresh > 0) {
				this.refreshHandler.postDelayed(this.refreshTask, (long) (this.refresh * 1000));
			}
		}

	}

	@Override
	public final void setShowClose(boolean show) {
		// Stored first so a banner built later by showBanner uses it; the current banner is then
		// rewired the same way showBanner wires it.
		this.showClose = show;
		if (this.bannerView != null) {
			try {
				((AdNativeBanner) this.bannerView).closeButton.setVisibility(show ? View.VISIBLE : View.GONE);
				((AdNativeBanner) this.bannerView).closeButton.setOnClickListener(show ? new CloseClickListener((AdNativeBanner) this.bannerView, this.adData) : null);
			} catch (Exception e) {
				e.printStackTrace();
				AdLogger.logError("ad", "banner setShowClose:", e);
			}
		}

	}

	@Override
	public final void setVisible(boolean visible) {
		// Stores the visibility into autoShow so that the next showBanner keeps it.
		this.autoShow = visible;
		// A show is reported on every call with visible true, including repeats while the banner
		// is already visible.
		if (this.isReport && visible) {
			AdReporter.reportShow(this.activity, 1, 10, this.slot.getAdId());
		}

		if (this.bannerContainer != null) {
			this.bannerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

	}

	@Override
	public final void setBackgroupColor(String color) {
		if (DensityUtil.isEmpty(color)) {
			// An empty color means fully transparent, because the alpha byte of the ARGB string is
			// zero.
			this.defaultBgColor = "#00000000";
		} else {
			this.defaultBgColor = color;
		}

		if (this.bannerView != null) {
			try {
				this.bannerView.setBackgroundColor(Color.parseColor(this.defaultBgColor));
			} catch (Exception e) {
				// A bad color string is stored anyway, so the next showBanner meets the same parse
				// failure and ignores it again.
				;
			}
		}

	}

	@Override
	public final void setTitleFontSize(float sp) {
		this.titleFontSize = sp;
		// Kept for the next showBanner and applied to the current view only when it is an
		// AdNativeBanner; the three style setters below follow the same pattern.
		if (this.bannerView != null && this.bannerView instanceof AdNativeBanner) {
			((AdNativeBanner) this.bannerView).setTitleFontSize(sp);
		}

	}

	@Override
	public final void setTitleColor(String color) {
		this.titleColor = color;
		if (this.bannerView != null && this.bannerView instanceof AdNativeBanner) {
			((AdNativeBanner) this.bannerView).setTitleColor(color);
		}

	}

	@Override
	public final void setSubtitleFontSize(float sp) {
		this.subtitleFontSize = sp;
		if (this.bannerView != null && this.bannerView instanceof AdNativeBanner) {
			((AdNativeBanner) this.bannerView).setSubtitleFontSize(sp);
		}

	}

	@Override
	public final void setSubtitleColor(String color) {
		this.subtitleColor = color;
		if (this.bannerView != null && this.bannerView instanceof AdNativeBanner) {
			((AdNativeBanner) this.bannerView).setSubtitleColor(color);
		}

	}

	NativeADEventListener adEventListener;

	Runnable refreshTask;
	{
		adEventListener = new AdEventListener(this);
		refreshTask = new BannerRefreshTask(this);
	}

	/**
	 * Handles the close button by telling the listener about the close and then releasing the
	 * banner.
	 */
	final class CloseClickListener implements View.OnClickListener {

		private ViewGroup container;
		private NativeUnifiedADData data;
		private NativeAdBanner outer;

		private CloseClickListener(ViewGroup container, NativeUnifiedADData data) {
			// Always points at the enclosing banner, so onClick acts on its listener and views.
			this.outer = NativeAdBanner.this;
		}

		@Override
		public final void onClick(View v) {
			try {
				if (this.outer.listener != null) {
					this.outer.listener.onClose();
				}

				// Runs after onClose, so listener code runs while the ad views are still attached.
				this.outer.releaseBanner();
			} catch (Exception e) {
				AdLogger.logError("ad", "adnativecustombanner.closedClick", e);

				// If onClose or the first release throws, the release is tried once more so the
				// container is still emptied after a listener failure.
				try {
					this.outer.releaseBanner();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}

		}
	}
}
