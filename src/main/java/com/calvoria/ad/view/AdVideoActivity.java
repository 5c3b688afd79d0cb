/*
 * Full-screen activity that shows one native ad, found by the "key" intent extra in ADShow's
 * object store. onCreate reads the ad data and reward listener from the stored AdHolder and
 * registers a receiver whose action is that same key. onStart builds a paster view once, chosen by
 * the ad's pattern type, moves its countdown and close controls to the top corners of the root
 * layout, and adds a mute control plus either an app card or a direct click binding. It then
 * starts the video or sets a delayed close. onPause and onResume pause and resume the video, and
 * onDestroy removes the stored object, destroys the ad data and unregisters the receiver.
 */
package com.calvoria.ad.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ad.util.AdHolder;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.ResourceHelper;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADRewardListener;
import com.calvoria.ij.api.ADShow;
import com.calvoria.ij.ad.widget.RoundRelativeLayout;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.AdPatternType;

import java.util.ArrayList;

public class AdVideoActivity extends Activity {

    /**
     * Listens for broadcasts whose action equals the ad key registered in onCreate; activity is
     * the enclosing instance, taken at construction.
     */
    final class AppStatusReceiver extends BroadcastReceiver {

        private AdVideoActivity activity;

        AppStatusReceiver() {
            this.activity = AdVideoActivity.this;
        }

        @Override // android.content.BroadcastReceiver
        public final void onReceive(Context context, Intent intent) {
            // A status broadcast only updates the download button; any other broadcast restarts playback
            if (intent != null && intent.hasExtra("appstatus")) {
                // A status extra that cannot be read as an int falls back to 0 and gets the same
                // label as case 0.
                int status = intent.getIntExtra("appstatus", 0);
                // With no app card the download button is null; the status broadcast is then
                // dropped and playback is not restarted.
                if (this.activity.downloadButton == null) {
                    return;
                }
                // Each listed status code sets its own label and returns; any other value, for
                // example 3 or 32, gets the default label.
                switch (status) {
                    case 0:
                        this.activity.downloadButton.setText("下载");
                        return;
                    case 1:
                        this.activity.downloadButton.setText("启动");
                        return;
                    case 2:
                        this.activity.downloadButton.setText("更新");
                        return;
                    case 4:
                        this.activity.downloadButton.setText("下载中");
                        return;
                    case 8:
                        this.activity.downloadButton.setText("安装");
                        return;
                    case 16:
                        this.activity.downloadButton.setText("下载失败");
                        return;
                    default:
                        this.activity.downloadButton.setText("浏览");
                        return;
                }
            }
            // Reached for a null intent or a broadcast without the status extra; if no paster view
            // exists yet, playVideo reports an error and finishes the activity.
            this.activity.playVideo();
        }
    }

    /**
     * Close-button handler shared by both paster layouts; onStart attaches it to whichever view it
     * builds.
     */
    final class CloseClickListener implements View.OnClickListener {

        private ViewGroup group;

        private NativeUnifiedADData data;

        private AdVideoActivity activity = AdVideoActivity.this;

        CloseClickListener(ViewGroup viewGroup, NativeUnifiedADData nativeUnifiedADData) {
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            // The listener hears onClose before destroyAd runs, so the ad data still exists while
            // the listener handles the close.
            if (this.activity.rewardListener != null) {
                this.activity.rewardListener.onClose();
            }
            this.activity.destroyAd();
        }
    }

    private final String TAG = AdVideoActivity.class.getSimpleName();
    private RelativeLayout container;
    /**
     * Set from the AdHolder in onCreate and nulled by destroyAd; onStart, onPause, onResume and
     * onDestroy check it before use.
     */
    NativeUnifiedADData adData;
    private String adKey;
    RoundRelativeLayout adLayout;
    private AdNativePasterView pasterView = null;
    private RelativeLayout muteLayout;
    TextView muteText;
    ImageView muteIcon;
    /**
     * Null when the key had no stored holder; each call on it in this class is guarded by a null
     * check.
     */
    ADRewardListener rewardListener;
    private BroadcastReceiver receiver;
    private TextView downloadButton;
    boolean muted = true;
    /**
     * Cleared by every playVideo call; while true, onResume skips resumeVideo so an ended video is
     * not restarted by returning to the screen.
     */
    boolean videoEnded = false;

    /**
     * Called when the video has played to its end; the screen stays until its close control is
     * used, and onResume no longer restarts the video.
     */
    final void setVideoEnded(boolean ended) {
        this.videoEnded = ended;
    }

    /**
     * Builds the app card shown at the bottom right: icon at top left, download button at the
     * right, and title and description between them. Every id comes from ResourceHelper, and a
     * failed lookup throws out of this method; onStart then sets adLayout to null.
     */
    private void buildAppAdLayout() throws Exception {
        this.adLayout = new RoundRelativeLayout(this);
        this.adLayout.setBackgroundColor(Color.parseColor("#ccffffff"));
        ImageView iconView = new ImageView(this);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setId(getViewId("n1_t2_img"));
        // The 15 dp margin and 64 dp icon also size the whole card: its height is the icon plus
        // two margins.
        int margin = dpToPx(this, 15.0f);
        int iconSize = dpToPx(this, 64.0f);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconParams.setMargins(margin, margin, dpToPx(this, 10.0f), margin);
        // The icon is pinned to the parent's top and left.
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.adLayout.addView(iconView, iconParams);
        this.downloadButton = new TextView(this);
        this.downloadButton.setId(getViewId("n1_t2_btn"));
        this.downloadButton.setTextColor(Color.WHITE);
        this.downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        this.downloadButton.setText("下载");
        this.downloadButton.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.downloadButton.setBackground(createDownloadBackground());
        } else {
            this.downloadButton.setBackgroundDrawable(createDownloadBackground());
        }
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(dpToPx(this, 70.0f), dpToPx(this, 30.0f));
        buttonParams.setMargins(0, 0, dpToPx(this, 10.0f), 0);
        // The button is centred vertically and pinned to the right.
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.adLayout.addView(this.downloadButton, buttonParams);
        TextView titleView = new TextView(this);
        titleView.setText(this.adData.getTitle());
        titleView.setId(getViewId("n1_t2_title"));
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // RIGHT_OF and LEFT_OF keep the title between the icon and the button, and ALIGN_TOP lines
        // it up with the icon's top edge.
        titleParams.addRule(RelativeLayout.ALIGN_TOP, getViewId("n1_t2_img"));
        titleParams.addRule(RelativeLayout.RIGHT_OF, getViewId("n1_t2_img"));
        titleParams.addRule(RelativeLayout.LEFT_OF, getViewId("n1_t2_btn"));
        titleParams.setMargins(0, 0, 0, 0);
        this.adLayout.addView(titleView, titleParams);
        TextView descView = new TextView(this);
        descView.setText(this.adData.getDesc());
        descView.setId(getViewId("n1_t2_desc"));
        descView.setTextColor(Color.BLACK);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.addRule(RelativeLayout.ALIGN_LEFT, getViewId("n1_t2_title"));
        // The description's bottom edge matches the icon's bottom, so title and description fill
        // the icon's 64 dp height from both ends.
        descParams.addRule(RelativeLayout.ALIGN_BOTTOM, getViewId("n1_t2_img"));
        descParams.addRule(RelativeLayout.LEFT_OF, getViewId("n1_t2_btn"));
        descParams.setMargins(0, 0, 0, dpToPx(this, 2.0f));
        this.adLayout.addView(descView, descParams);
        // 340 is used only when the orientation is neither portrait nor landscape.
        int screenWidth = 340;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // In landscape the card width is taken from heightPixels instead of widthPixels.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                screenWidth = displayMetrics.widthPixels;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                screenWidth = displayMetrics.heightPixels;
                break;
        }
        // Width is the chosen size minus two margins and height is the icon plus two margins; at
        // density 2 with a 1080 px width, margin is 30 and icon 128, so the card is 1020 x 188 px.
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(screenWidth - (margin << 1), iconSize + (margin << 1));
        cardParams.setMargins(0, 0, margin, margin);
        cardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.container.addView(this.adLayout, cardParams);
        // Starts invisible; it is passed to the paster view in playVideo, which handles it
        // from there.
        this.adLayout.setVisibility(View.INVISIBLE);
        // Being clickable, the card takes touches on itself instead of letting them pass to the
        // paster view beneath it.
        this.adLayout.setClickable(true);
        AQuery aQuery = new AQuery(this);
        try {
            // AQuery's image(url, memCache, fileCache) is called with memory caching off and file
            // caching on; a failure is only printed and the card stays, without an icon.
            aQuery.id(getViewId("n1_t2_img")).image(this.adData.getIconUrl(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int dpToPx(Context context, float dp) {
        // Multiplies by screen density and adds 0.5 before the int cast, which rounds positive
        // values to nearest; 15 dp at density 2.75 gives 41.25 + 0.5, truncated to 41.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    private GradientDrawable createDownloadBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.parseColor("#ff097fff"));
        gradientDrawable.setCornerRadius(dpToPx(this, 15.0f));
        return gradientDrawable;
    }

    private GradientDrawable createMuteBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.parseColor("#80000000"));
        // The 45 dp radius is more than half the 30 dp height of the mute text, so the ends of the
        // background are fully rounded.
        gradientDrawable.setCornerRadius(dpToPx(this, 45.0f));
        return gradientDrawable;
    }

    /**
     * Synchronized on the activity. An exception from destroy is logged, and adData is still
     * nulled and the activity still finishes. Nulling adData stops onDestroy from destroying it a
     * second time.
     */
    private synchronized void destroyAd() {
        if (this.adData != null) {
            try {
                this.adData.destroy();
            } catch (Exception e) {
                AdLogger.logError(this.TAG, "destroy", e);
            }
            this.adData = null;
        }
        finish();
    }

    protected final int getDrawableId(String drawableName) throws Exception {
        return ResourceHelper.getInstance(this).getDrawableId(drawableName);
    }

    private int getViewId(String name) throws Exception {
        return ResourceHelper.getInstance(this).getId(name);
    }

    /**
     * super is not called, so the back key never finishes this activity; the close button and the
     * error paths are the ways out.
     */
    @Override // android.app.Activity
    public void onBackPressed() {
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration configuration) {
        Log.d(this.TAG, "onConfigurationChanged");
        super.onConfigurationChanged(configuration);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the title bar must come before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.container = new RelativeLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.container.setBackgroundColor(Color.parseColor("#000000"));
        setContentView(this.container, layoutParams);
        // The same key is used both to look up the AdHolder and, below, as the broadcast action.
        this.adKey = getIntent().getStringExtra("key");
        Object object = ADShow.getInstance().getObject(this.adKey);
        // When nothing is stored under the key, adData and rewardListener stay null and onStart
        // finishes the activity.
        if (object != null) {
            AdHolder adHolder = (AdHolder) object;
            this.adData = adHolder.nativeAd;
            this.rewardListener = adHolder.rewardListener;
        }
        this.receiver = new AppStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.adKey);
        // Registered for the activity's whole lifetime; onDestroy unregisters it.
        registerReceiver(this.receiver, intentFilter);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        Log.i(this.TAG, "onDestroy");
        ADShow.getInstance().removeObject(this.adKey);
        if (this.adData != null) {
            // adData is non-null here only if destroyAd has not already destroyed it.
            this.adData.destroy();
        }
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
        super.onDestroy();
    }

    @Override // android.app.Activity
    protected void onPause() {
        if (this.adData != null) {
            this.adData.pauseVideo();
        }
        super.onPause();
    }

    /**
     * Passes adData to the paster view along with the app card, when present, as a click view, and
     * a VideoPasterListener for playback callbacks. onStart calls it for video ads and the
     * receiver calls it on a restart broadcast. With no paster view it reports error -1 and
     * finishes.
     */
    private void playVideo() {
        if (this.pasterView == null) {
            if (this.rewardListener != null) {
                this.rewardListener.onError(new ADError(-1, "播放视频失败"));
            }
            finish();
            return;
        }
        // muteText is assigned in the same onStart block that assigns pasterView.
        this.muteText.setVisibility(View.VISIBLE);
        // Clearing videoEnded lets onResume resume the video again after a replay.
        this.videoEnded = false;
        ArrayList clickViews = new ArrayList();
        if (this.adLayout != null) {
            clickViews.add(this.adLayout);
        }
        this.pasterView.loadAd(this.adData, true, true, clickViews, new VideoPasterListener(this));
    }

    @Override // android.app.Activity
    protected void onResume() {
        if (this.adData != null && !this.videoEnded) {
            this.adData.resumeVideo();
        }
        super.onResume();
    }

    @Override // android.app.Activity
    protected void onStart() {
        AdNativePasterView view;
        super.onStart();
        // With no ad data the activity finishes, and the listener, if any, gets error -1.
        if (this.adData == null) {
            finish();
            if (this.rewardListener != null) {
                this.rewardListener.onError(new ADError(-1, "无视频数据"));
                return;
            }
            return;
        }
        // The view is built only once; later onStart calls, for example after returning to the
        // activity, skip this whole block.
        if (this.pasterView == null) {
            // Pattern type 3 gets the three-image view and 1 or 2 the 2I2T view; any other value
            // leaves view null and falls through to the close path at the end.
            if (this.adData.getAdPatternType() == 3) {
                AdNative3I adNative3I = new AdNative3I(this);
                adNative3I.setImages(this.adData.getImgList());
                // Each layout starts with its media view gone and its image area visible.
                adNative3I.mediaView.setVisibility(View.GONE);
                adNative3I.imageContainer.setVisibility(View.VISIBLE);
                view = adNative3I;
                adNative3I.closeButton.setOnClickListener(new CloseClickListener(adNative3I, this.adData));
            } else if (this.adData.getAdPatternType() == 1 || this.adData.getAdPatternType() == 2) {
                AdNative2I2T adNative2i2t = new AdNative2I2T(this);
                adNative2i2t.setMediaImage(this.adData.getImgUrl());
                adNative2i2t.mediaView.setVisibility(View.GONE);
                adNative2i2t.imageView.setVisibility(View.VISIBLE);
                view = adNative2i2t;
                adNative2i2t.closeButton.setOnClickListener(new CloseClickListener(adNative2i2t, this.adData));
            } else {
                view = null;
            }
            if (view != null) {
                this.pasterView = view;
                RelativeLayout.LayoutParams pasterParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                pasterParams.addRule(RelativeLayout.CENTER_VERTICAL);
                this.container.addView(this.pasterView, pasterParams);
                // The countdown text and close button are detached from the paster view and
                // reattached to the root layout so they sit at the screen's top corners.
                // removeView must come first: a view with a parent cannot be added again.
                TextView countdownText = this.pasterView.countdownText;
                ((ViewGroup) countdownText.getParent()).removeView(countdownText);
                RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin = dpToPx(this, 10.0f);
                countdownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                countdownParams.setMargins(margin, margin, margin, margin);
                try {
                    this.container.addView(countdownText, countdownParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TextView closeButton = this.pasterView.closeButton;
                ((ViewGroup) closeButton.getParent()).removeView(closeButton);
                // The close button becomes a 28 dp square, 10 dp in from the top-left corner.
                RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(dpToPx(this, 28.0f), dpToPx(this, 28.0f));
                closeButtonParams.topMargin = dpToPx(this, 10.0f);
                closeButtonParams.leftMargin = dpToPx(this, 10.0f);
                closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                try {
                    this.container.addView(closeButton, closeButtonParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.muteLayout = new RelativeLayout(this);
                RelativeLayout.LayoutParams muteLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                muteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Mute control sits just left of the countdown text, using the id that label
                // already has.
                muteLayoutParams.addRule(RelativeLayout.LEFT_OF, countdownText.getId());
                muteLayoutParams.topMargin = dpToPx(this, 5.0f);
                this.container.addView(this.muteLayout, muteLayoutParams);
                RelativeLayout.LayoutParams muteTextParams = new RelativeLayout.LayoutParams(dpToPx(this, 40.0f), dpToPx(this, 30.0f));
                muteTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.muteText = new TextView(this);
                this.muteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                this.muteText.setOnClickListener(new VideoMuteListener(this));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    this.muteText.setBackground(createMuteBackground());
                } else {
                    this.muteText.setBackgroundDrawable(createMuteBackground());
                }
                this.muteLayout.addView(this.muteText, muteTextParams);
                this.muteIcon = new ImageView(this);
                // If the drawable cannot be resolved, the icon is hidden and the text control gets
                // a text label instead of an icon.
                try {
                    this.muteIcon.setBackgroundResource(getDrawableId("gdt_ic_volume_off"));
                } catch (Exception e) {
                    e.printStackTrace();
                    this.muteIcon.setVisibility(View.GONE);
                    this.muteText.setText("关");
                }
                RelativeLayout.LayoutParams muteIconParams = new RelativeLayout.LayoutParams(dpToPx(this, 23.0f), dpToPx(this, 20.0f));
                muteIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.muteLayout.addView(this.muteIcon, muteIconParams);
                // App ads get the card, which playVideo passes to loadAd as the click view. Other
                // ads bind the paster view's adContainer as the click view at once.
                if (this.adData.isAppAd()) {
                    try {
                        buildAppAdLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // With adLayout null, playVideo passes an empty click-view list.
                        this.adLayout = null;
                    }
                } else {
                    ArrayList clickViews = new ArrayList();
                    clickViews.add(this.pasterView.adContainer);
                    this.adData.bindAdToView(this, this.pasterView.adContainer, null, clickViews);
                }
                // The media view layout follows the orientation at the time the view is built.
                this.pasterView.setMediaViewLayoutParams(getResources().getConfiguration().orientation);
                // Video ads pass -1, which the media listeners check in onVideoReady to show the
                // close button only after endTime. Other ads pass 5, hide the mute text, and skip
                // playVideo.
                if (this.adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    this.pasterView.setDelayShowClosed(-1);
                    // The paster view binds the media view, which the video needs to play.
                    playVideo();
                    this.adData.startVideo();
                    return;
                } else {
                    this.pasterView.setDelayShowClosed(5);
                    this.muteText.setVisibility(View.INVISIBLE);
                    return;
                }
            }
            // Reached only when no view matches the pattern type; the listener hears onClose and
            // the activity finishes.
            if (this.rewardListener != null) {
                this.rewardListener.onClose();
            }
            finish();
        }
    }

}
