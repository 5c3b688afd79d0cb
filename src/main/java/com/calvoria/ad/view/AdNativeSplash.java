/*
 * Lays out a native splash ad in code: a hidden, centered container for an ad view the caller
 * adds, a full-size splash image and a logo at the bottom right. AQuery, bound to this view, finds
 * the image and logo by ids looked up by name through ResourceHelper. A skip view set with
 * setSkipView before setImage gets a click listener and a countdown label; setImage then shows it,
 * writes the starting count and a second later posts a SplashCountdownStarter. handler, countDown,
 * finished, listener and countDownTask are package-private, within reach of the helper classes,
 * each of which receives this view.
 */
package com.calvoria.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.api.ADSplashListener;
import com.calvoria.ad.util.ResourceHelper;

public class AdNativeSplash extends RelativeLayout {
    /**
     * Starts INVISIBLE; setAdView adds children to it but does not change its visibility.
     */
    public FrameLayout adContainer;
    public ImageView splashImage;
    private ImageView logo;


    private View skipView;
    private String skipLabel = "";
    private AQuery query;

    public AdNativeSplash(Context context) {
        super(context);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNativeSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNativeSplash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNativeSplash(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getResourceId(String name) throws Exception {
        return ResourceHelper.getInstance(getContext()).getId(name);
    }

    /**
     * Exceptions from a failed id lookup stop the build partway and are printed by the
     * constructors; fields not yet built stay null.
     */
    private void initViews() throws Exception {
        adContainer = new FrameLayout(getContext());
        LayoutParams frameLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(adContainer, frameLp);
        adContainer.setVisibility(INVISIBLE);

        splashImage = new ImageView(getContext());
        splashImage.setId(getResourceId("n1_t2_img"));
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams imgLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(splashImage, imgLp);

        logo = new ImageView(getContext());
        logo.setId(getResourceId("n2_t2_img"));
        LayoutParams logoLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoLp.addRule(ALIGN_PARENT_BOTTOM);
        logoLp.addRule(ALIGN_PARENT_RIGHT);
        addView(logo, logoLp);

        query = new AQuery(this);
    }

    /**
     * Text is the skip view's original text, a space and the count: "Skip" with 5 gives "Skip 5";
     * a skip view that is not a TextView gets no text.
     */
    final void setCountDown(int countDown) {
        if (skipView != null && skipView instanceof TextView) {
            ((TextView) skipView).setText(skipLabel + " " + countDown);
            Log.d("splash", "countdown:" + this.countDown);
        }
    }

    public void setAdView(View adView) {
        if (adContainer != null) {
            adContainer.addView(adView);
        }
    }

    public void setImage(String url) {
        try {
            query.id(getResourceId("n1_t2_img")).image(url, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a skip view the image loads but no countdown starts, so setSkipView has to come
        // first.
        if (skipView != null) {
            skipView.setVisibility(VISIBLE);
            setCountDown(countDown);
            if (handler == null) {
                handler = new Handler();
            }
            // Cleared before the start is posted, so a countdown that ended earlier runs again for
            // this image.
            finished = false;
            // Posted through a fresh Handler, not the handler field, one second after the first
            // count is shown.
            new Handler().postDelayed(new SplashCountdownStarter(this), 1000);
        }
    }

    /**
     * With true nothing changes: the image stays MATCH_PARENT and FIT_XY stretches it; false wraps
     * its height, centers it and keeps its aspect ratio.
     */
    public void setImageScaleType(boolean fullWidth) {
        if (!fullWidth && splashImage != null) {
            LayoutParams lp = (LayoutParams) splashImage.getLayoutParams();
            lp.height = LayoutParams.WRAP_CONTENT;
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            splashImage.setLayoutParams(lp);
            splashImage.setAdjustViewBounds(true);
        }
    }

    ADSplashListener listener;
    public void setListener(ADSplashListener listener) {
        this.listener = listener;
    }

    public void setLogoImage(Bitmap bitmap) {
        try {
            query.id(getResourceId("n2_t2_img")).image(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLogoImage(String url) {
        try {
            query.id(getResourceId("n2_t2_img")).image(url, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnClick(View.OnClickListener onClickListener) {
        setClickable(true);
        setOnClickListener(onClickListener);
    }

    Handler handler;
    /**
     * Starting value of the count shown by setImage.
     */
    int countDown = 5;

    public void setSkipView(View skipView) {
        this.skipView = skipView;
        if (this.skipView != null) {
            if (this.skipView instanceof TextView) {
                // Read once here; changing the TextView's text later does not update skipLabel.
                skipLabel = ((TextView) this.skipView).getText().toString();
            }
            this.skipView.setOnClickListener(new SplashSkipClickListener(this));
        }
    }

    Runnable countDownTask = new SplashCountdownTask(this);

    boolean finished = false;

    /**
     * Marks the countdown as over; its next tick then does nothing.
     */
    final void setFinished(boolean finished) {
        this.finished = finished;
    }
}
