/*
 * Manages a paster ad, binding a video ad to a MediaView with a three-image row in the same spot
 * as the alternative. Every constructor runs initViews, which builds the views and the AQuery
 * helper. loadAd then swaps the images for the video and binds it, and setImages fills the row by
 * view id. show and hide form a pair, because hide resumes playback only when show paused it.
 * setMediaViewLayoutParams switches both areas between a top-aligned default and a centered
 * full-size layout.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.listener.ADNativeMediaPasterListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;

import java.util.List;

/**
 * Paster ad view that shows either a video in a MediaView or a row of three images, with a
 * countdown label top-right and a close glyph top-left. Fields such as adContainer, countdownText,
 * closeButton, query, adData, pausedByShow, endTime and listener come from AdNativePasterView.
 */
public class AdNative3I extends AdNativePasterView {
    /**
     * Starts GONE; only loadAd makes it visible, and only for a video ad.
     */
    public MediaView mediaView;
    /**
     * Hidden by loadAd when a video is bound, so only one of the two overlapping areas shows.
     */
    public LinearLayout imageContainer;
    private String placementId;
    private ImageView imageOne, imageTwo, imageThree;

    /**
     * Saved or built lazily by setMediaViewLayoutParams and reused on later orientation changes,
     * so each is created at most once.
     */
    private FrameLayout.LayoutParams mediaParamsDefault;
    private FrameLayout.LayoutParams mediaParamsCentered;
    private FrameLayout.LayoutParams containerParamsDefault;
    private FrameLayout.LayoutParams containerParamsCentered;

    public AdNative3I(Context context) {
        super(context);
        // getResourceId can throw, so construction never fails: the exception is printed and the
        // view may be left partly built, which is why later methods check fields for null.
        try {
            initViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public AdNative3I(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNative3I(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNative3I(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the view tree in a fixed order: adContainer fills this view, root sits inside it, and
     * mediaView and imageContainer overlap in root. countdownText and closeButton are added to
     * this view after adContainer, so they draw on top of the ad.
     */
    private void initViews() throws Exception {
        // This container is the one passed to bindAdToView in loadAd.
        adContainer = new NativeAdContainer(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(adContainer, params);

        FrameLayout root = new FrameLayout(getContext());
        // WRAP_CONTENT height, so root's height follows whichever of the two areas is visible.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adContainer.addView(root, rootParams);

        // 视频区
        mediaView = new MediaView(getContext());
        mediaView.setId(getResourceId("n2_t2_gdt_media"));
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        root.addView(mediaView, mediaParams);
        mediaView.setVisibility(GONE);

        // 图片区
        imageContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams imageContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(imageContainer, imageContainerParams);
        imageContainer.setWeightSum(3.0f);
        imageContainer.setOrientation(LinearLayout.HORIZONTAL);
        // imageParams is shared by the first two images, so both get the 3 dp right margin. The
        // third image uses its own params with no margin, leaving no gap at the row's right edge.
        // Each image has weight 1 against weightSum 3.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        imageParams.rightMargin = dpToPx(getContext(), 3);
        imageOne = new ImageView(getContext());
        imageOne.setId(getResourceId("n3_img1"));
        imageOne.setAdjustViewBounds(true);
        imageOne.setScaleType(ImageView.ScaleType.FIT_XY);
        imageContainer.addView(imageOne, imageParams);
        imageTwo = new ImageView(getContext());
        imageTwo.setId(getResourceId("n3_img2"));
        imageTwo.setAdjustViewBounds(true);
        imageTwo.setScaleType(ImageView.ScaleType.FIT_XY);
        imageContainer.addView(imageTwo, imageParams);
        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        imageThree = new ImageView(getContext());
        imageThree.setId(getResourceId("n3_img3"));
        imageThree.setAdjustViewBounds(true);
        imageThree.setScaleType(ImageView.ScaleType.FIT_XY);
        imageContainer.addView(imageThree, lastParams);

        countdownText = new TextView(getContext());
        countdownText.setId(getResourceId("n2_t2_desc"));
        countdownText.setTextColor(Color.WHITE);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        countdownText.setGravity(Gravity.CENTER);
        int horizontalPadding = dpToPx(getContext(), 6);
        int verticalPadding = dpToPx(getContext(), 3);
        countdownText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        FrameLayout.LayoutParams countdownParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int margin = dpToPx(getContext(), 5);
        countdownParams.setMargins(margin, margin, margin, margin);
        countdownParams.gravity = Gravity.RIGHT | Gravity.TOP;
        // setBackground exists from API 16 (JELLY_BEAN); older devices fall back to the deprecated
        // setBackgroundDrawable. The same check is used for the close glyph below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            countdownText.setBackground(getRoundDrawable());
        } else {
            countdownText.setBackgroundDrawable(getRoundDrawable());
        }
        // Hidden at creation; no method in this class changes its visibility or text.
        countdownText.setVisibility(GONE);
        addView(countdownText, countdownParams);

        closeButton = new TextView(getContext());
        closeButton.setId(getResourceId("n3_btn"));
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        closeButton.setText("\u2573");
        closeButton.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeButton.setBackground(getDrawable());
        } else {
            closeButton.setBackgroundDrawable(getDrawable());
        }
        // A fixed 28 dp square, so the glyph is centered in a constant-size box.
        int closeButtonSize = dpToPx(getContext(), 28);
        FrameLayout.LayoutParams closeButtonParams = new LayoutParams(closeButtonSize, closeButtonSize);
        closeButtonParams.gravity = Gravity.LEFT | Gravity.TOP;
        addView(closeButton, closeButtonParams);
        // Stays hidden until setDelayShowClosed makes it visible.
        closeButton.setVisibility(GONE);

        // Rooted at this view; setImages finds the image views through it by the ids set above, so
        // those names must match.
        query = new AQuery(this);
    }

    @Override
    public final void show() {
        if (adData != null) {
            adData.pauseVideo();
            pausedByShow = true;
        }
    }

    @Override
    public final void loadAd(NativeUnifiedADData data, boolean autoPlay, boolean isMute, List<View> clickViews, ADNativeMediaPasterListener listener) {
        this.listener = listener;
        if (data.getAdPatternType() == AdPatternType.NATIVE_VIDEO && mediaView != null) {
            this.adData = data;
            // 获取视频时长
            endTime = adData.getVideoDuration();
            if (imageContainer != null) {
                imageContainer.setVisibility(GONE);
            }
            if (mediaView != null) {
                mediaView.setVisibility(VISIBLE);
            }
            data.bindAdToView(getContext(), adContainer, null, clickViews);
            data.bindMediaView(mediaView, new VideoOption.Builder()
                    .setAutoPlayMuted(isMute)
                    .setAutoPlayPolicy(autoPlay ? 1 : 2)
                    .build(), new AdNative3IMediaListener(this, isMute));
        }
    }

    @Override
    public final void hide() {
        if (adData != null && pausedByShow) {
            adData.resumeVideo();
            pausedByShow = false;
        }
    }

    @Override
    public void setBigImage(String url) {

    }

    @Override
    public void setDelayShowClosed(final int time) {
        closeDelaySeconds = time;
        if (closeButton != null) {
            if (closeDelaySeconds == 0) {
                closeButton.setVisibility(VISIBLE);
            } else if (time > 0) {
                closeButton.postDelayed(new DelayedShowRunnable(this), time * 1000);
            }
        }
    }

    @Override
    public void setImages(List<String> urls) {
        try {
            query.id(getResourceId("n3_img1")).image(urls.get(0), false, true);
            query.id(getResourceId("n3_img2")).image(urls.get(1), false, true);
            query.id(getResourceId("n3_img3")).image(urls.get(2), false, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setMediaImage(String url) {

    }

    @Override
    public void setMediaViewLayoutParams(int orientation) {
        if (mediaView != null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mediaParamsDefault == null) {
                    // Captured before the first swap, so a later portrait call restores the exact
                    // params from initViews.
                    mediaParamsDefault = (FrameLayout.LayoutParams) mediaView.getLayoutParams();
                }
                if (mediaParamsCentered == null) {
                    mediaParamsCentered = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    mediaParamsCentered.gravity = Gravity.CENTER;
                }
                mediaView.setLayoutParams(mediaParamsCentered);
                if (containerParamsDefault == null) {
                    containerParamsDefault = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
                }
                if (containerParamsCentered == null) {
                    containerParamsCentered = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    containerParamsCentered.gravity = Gravity.CENTER;
                }
                imageContainer.setLayoutParams(containerParamsCentered);
            } else {
                if (mediaParamsCentered == null) {
                    mediaParamsCentered = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    mediaParamsCentered.gravity = Gravity.CENTER;
                }
                if (mediaParamsDefault == null) {
                    mediaParamsDefault = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    mediaParamsDefault.gravity = Gravity.TOP;
                }
                mediaView.setLayoutParams(mediaParamsDefault);
                if (containerParamsCentered == null) {
                    containerParamsCentered = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    containerParamsCentered.gravity = Gravity.CENTER;
                }
                if (containerParamsDefault == null) {
                    containerParamsDefault = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                }
                imageContainer.setLayoutParams(containerParamsDefault);
            }
        }
    }
}
