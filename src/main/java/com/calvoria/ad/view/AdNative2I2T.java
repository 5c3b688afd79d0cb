/*
 * Builds a paster-style native ad view in code and drives its video through inherited ad fields.
 * initView puts a full-size ad container on this view. Inside it is a frame where a media view and
 * an image view overlap. A countdown label goes at top right and a close control at top left,
 * directly on this view, and every child but the image starts hidden. loadAd binds video ads to
 * the container and the media view. show and hide pause and resume that video through the shared
 * pausedByShow flag, and setDelayShowClosed reveals the close control now or after a delay.
 */
package com.calvoria.ad.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.listener.ADNativeMediaPasterListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;

import java.util.List;

public class AdNative2I2T extends AdNativePasterView {

	public ImageView imageView;
	public MediaView mediaView;
	private String imageUrl;
	private FrameLayout.LayoutParams originalMediaParams;
	private FrameLayout.LayoutParams fullMediaParams;
	private FrameLayout.LayoutParams originalImageParams;
	private FrameLayout.LayoutParams fullImageParams;

	/**
	 * Each constructor runs initView after super. If an id lookup or any other step throws, the
	 * exception is only printed, and the view keeps whatever children were added before the
	 * failure.
	 */
	public AdNative2I2T(Context context) {
		super(context);
		try {
			this.initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative2I2T(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			this.initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative2I2T(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		try {
			this.initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative2I2T(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		try {
			this.initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the whole child tree. It must run before loadAd, setBigImage or setMediaImage,
	 * because those use adContainer, mediaView and query, which are created here.
	 */
	private void initView() throws Exception {
		adContainer = new NativeAdContainer(getContext());
		FrameLayout.LayoutParams adContainerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(adContainer, adContainerLayoutParams);

		// The media and image views share this frame at the same position. The image is added
		// later, so it is drawn above the media view whenever both are visible.
		FrameLayout frameLayout = new FrameLayout(getContext());
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adContainer.addView(frameLayout, frameLayoutParams);

		mediaView = new MediaView(getContext());
		mediaView.setId(getResourceId("n2_t2_gdt_media"));
		FrameLayout.LayoutParams mediaViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		frameLayout.addView(mediaView, mediaViewLayoutParams);
		// Stays hidden until loadAd receives a video ad, so an image-only ad shows just imageView.
		mediaView.setVisibility(View.GONE);

		imageView = new ImageView(getContext());
		imageView.setId(getResourceId("n2_t2_img2"));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		frameLayout.addView(imageView, imageViewLayoutParams);

		countdownText = new TextView(getContext());
		countdownText.setId(getResourceId("n2_t2_desc"));
		countdownText.setTextColor(Color.WHITE);
		countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		countdownText.setGravity(Gravity.CENTER);
		countdownText.setPadding(dpToPx(getContext(), 6.0F), dpToPx(getContext(), 3.0F), dpToPx(getContext(), 6.0F), dpToPx(getContext(), 3.0F));
		FrameLayout.LayoutParams countdownLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = dpToPx(getContext(), 5.0F);
		countdownLayoutParams.setMargins(margin, margin, margin, margin);
		countdownLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		// setBackground exists from API 16 (JELLY_BEAN). Older releases need
		// setBackgroundDrawable, which applies the same drawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			countdownText.setBackground(getRoundDrawable());
		} else {
			countdownText.setBackgroundDrawable(getRoundDrawable());
		}
		countdownText.setVisibility(View.GONE);
		// Added to this view rather than to adContainer, so the countdown floats above the whole
		// container in the top-right corner, inset 5dp on each side.
		addView(countdownText, countdownLayoutParams);

		closeButton = new TextView(getContext());
		closeButton.setId(getResourceId("n2_t2_btn"));
		closeButton.setTextColor(Color.WHITE);
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		closeButton.setText("╳");
		closeButton.setGravity(Gravity.CENTER);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			closeButton.setBackground(getDrawable());
		} else {
			closeButton.setBackgroundDrawable(getDrawable());
		}
		// A 28dp square pinned top-left above the container. It stays hidden until
		// setDelayShowClosed makes it visible.
		int size = dpToPx(getContext(), 28.0F);
		FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(size, size);
		closeButtonLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		addView(closeButton, closeButtonLayoutParams);
		closeButton.setVisibility(View.GONE);

		// Created after every id above is set, so query.id lookups under this root can find the
		// child views.
		query = new AQuery(this);
	}

	/**
	 * Only NATIVE_VIDEO data with a media view is handled. For any other pattern the listener is
	 * still stored, but nothing is bound and adData keeps its previous value. For video, the
	 * duration becomes endTime and the image is hidden so it cannot cover the media view. The ad
	 * is then bound to the container with the click views, and the media view is bound with the
	 * mute flag and an autoplay policy of 1 when autoPlay is true or 2 otherwise.
	 */
	@Override
	public final void loadAd(NativeUnifiedADData data, boolean autoPlay, boolean mute, List clickViewList, ADNativeMediaPasterListener listener) {
		this.listener = listener;
		if (data.getAdPatternType() == AdPatternType.NATIVE_VIDEO && mediaView != null) {
			this.adData = data;
			endTime = this.adData.getVideoDuration();
			if (imageView != null)
				imageView.setVisibility(View.GONE);
			if (mediaView != null)
				mediaView.setVisibility(View.VISIBLE);
			data.bindAdToView(getContext(), adContainer, null, clickViewList);
			data.bindMediaView(mediaView, new VideoOption.Builder()
					.setAutoPlayMuted(mute)
					.setAutoPlayPolicy(autoPlay ? 1 : 2)
					.build(), new AdNative2I2TMediaListener(this, mute));
		}
	}

	/**
	 * show pauses and sets pausedByShow, so that a later hide resumes playback exactly once.
	 */
	@Override
	public final void show() {
		// With no video bound, show does nothing and pausedByShow stays false, so a following hide
		// resumes nothing.
		if (adData != null) {
			adData.pauseVideo();
			pausedByShow = true;
		}
	}

	@Override
	public final void hide() {
		// The pausedByShow check makes hide a no-op unless show ran first, and it stops repeated hide
		// calls from resuming again.
		if (adData != null && pausedByShow) {
			adData.resumeVideo();
			pausedByShow = false;
		}
	}

	// Landscape stretches media and image to fill the view; any other orientation restores wrap-content height.
	@Override
	public void setMediaViewLayoutParams(int orientation) {
		// Nothing changes when mediaView is null. Otherwise the image view is switched in the same
		// branch as the media view, so both get the same size for a given orientation.
		if (mediaView != null) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// The original set is the params on the view at the first switch to landscape (a new
				// wrap-content set if another orientation comes first); the full-size set is always built new.
				// Later switches reuse the cached objects instead of rebuilding them.
				if (originalMediaParams == null) {
					originalMediaParams = (FrameLayout.LayoutParams) mediaView.getLayoutParams();
				}
				if (fullMediaParams == null) {
					fullMediaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					fullMediaParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				}
				mediaView.setLayoutParams(fullMediaParams);
				if (originalImageParams == null) {
					originalImageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
				}
				if (fullImageParams == null) {
					fullImageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					fullImageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				}
				imageView.setLayoutParams(fullImageParams);
			} else {
				// Outside landscape the full-size sets are also created, so a later landscape
				// switch reuses them. If this branch runs before any landscape switch, it stores
				// fresh wrap-content params as the originals, and later landscape calls keep those
				// instead of reading the views.
				if (fullMediaParams == null) {
					fullMediaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					fullMediaParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				}
				if (originalMediaParams == null) {
					originalMediaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				mediaView.setLayoutParams(originalMediaParams);
				if (fullImageParams == null) {
					fullImageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					fullImageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				}
				if (originalImageParams == null) {
					originalImageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				imageView.setLayoutParams(originalImageParams);
			}
		}
	}

	@Override
	public void setBigImage(String url) {
		// Loads url into the overlapping image view through AQuery, with memory caching off and
		// file caching on. Visibility is not changed, so after a video loadAd the hidden image
		// stays hidden.
		try {
			query.id(getResourceId("n2_t2_img2")).image(url, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setMediaImage(String url) {
		// Uses the same target view and cache flags as setBigImage, but passes an AdImageCallback
		// built around this view to receive the load result.
		try {
			query.id(getResourceId("n2_t2_img2")).image(url, false, true, 0, 0, new AdImageCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setImages(List list) {
	}

	/**
	 * Stores the delay in closeDelaySeconds first, even when closeButton is null. Zero shows the
	 * close control at once. A positive value posts DelayedShowRunnable on the button after that
	 * many seconds; for example, 3 gives a 3000 ms delay. A negative value schedules nothing, so
	 * the control stays hidden.
	 */
	@Override
	public void setDelayShowClosed(int time) {
		closeDelaySeconds = time;
		if (closeButton != null) {
			if (closeDelaySeconds == 0) {
				closeButton.setVisibility(View.VISIBLE);
				return;
			}
			if (time > 0) {
				closeButton.postDelayed(new DelayedShowRunnable(this), time * 1000);
			}
		}
	}
}
