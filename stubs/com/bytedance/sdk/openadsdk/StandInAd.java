// Stand-in for the TT ad SDK, written from how this project calls it; not the SDK's code.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * One loaded ad, of whichever kind was asked for. Its texts and image urls come from the request;
 * it opens a landing page (not a download), and its videos play through at once.
 */
final class StandInAd implements TTNativeAd, TTNativeExpressAd, TTRewardVideoAd, TTFullScreenVideoAd,
        TTInteractionAd, TTSplashAd {
    /** Interaction type: a landing page (4 would be a download). */
    private static final int LANDING_PAGE = 3;
    /** Image mode: one large image (2 small, 4 a group of three, 5 a video). */
    private static final int LARGE_IMAGE = 3;
    /** How long a splash stays before it times over, in ms. */
    private static final int SPLASH_TIME = 5000;

    private final Context context;
    private final AdSlot slot;
    private final int number;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap adLogo;
    private View splashView;
    private TTNativeExpressAd.ExpressAdInteractionListener expressListener;
    private TTRewardVideoAd.RewardAdInteractionListener rewardListener;
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenListener;
    private TTInteractionAd.AdInteractionListener interactionListener;
    private TTSplashAd.AdInteractionListener splashListener;

    StandInAd(Context context, AdSlot slot, int number) {
        this.context = context;
        this.slot = slot;
        this.number = number;
    }

    /** A plain view of at least the given size in px. */
    private static View sizedView(Context context, int width, int height) {
        View view = new View(context);
        view.setMinimumWidth(width);
        view.setMinimumHeight(height);
        return view;
    }

    private int dp2px(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Posts show once the view is attached to a window, now if it already is. */
    private void whenShown(View view, Runnable show) {
        if (view.isAttachedToWindow()) {
            handler.post(show);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                handler.post(show);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private String imageUrl(String name, int width, int height) {
        return "https://ad.example.com/" + slot.codeId + "/" + number + "/" + name + "_" + width + "x" + height + ".jpg";
    }

    // Every kind

    @Override
    public int getInteractionType() {
        return LANDING_PAGE;
    }

    /** Not a download ad: the listener is never called. */
    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    // TTNativeAd

    @Override
    public String getTitle() {
        return "title " + slot.codeId + " " + number;
    }

    @Override
    public String getDescription() {
        return "description " + slot.codeId + " " + number;
    }

    @Override
    public TTImage getIcon() {
        return new TTImage(imageUrl("icon", 100, 100));
    }

    @Override
    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(imageUrl("image", slot.imageWidth, slot.imageHeight)));
    }

    @Override
    public int getImageMode() {
        return LARGE_IMAGE;
    }

    @Override
    public Bitmap getAdLogo() {
        if (adLogo == null) {
            adLogo = Bitmap.createBitmap(48, 16, Bitmap.Config.ARGB_8888);
            adLogo.eraseColor(Color.GRAY);
        }
        return adLogo;
    }

    @Override
    public void setActivityForDownloadApp(Activity activity) {
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
            TTNativeAd.AdInteractionListener listener) {
        View.OnClickListener click = v -> {
            if (clickViews.contains(v)) {
                listener.onAdClicked(v, this);
            }
            if (creativeViews.contains(v)) {
                listener.onAdCreativeClick(v, this);
            }
        };
        for (View view : clickViews) {
            view.setOnClickListener(click);
        }
        for (View view : creativeViews) {
            view.setOnClickListener(click);
        }
        whenShown(container, () -> listener.onAdShow(this));
    }

    // TTNativeExpressAd

    /** One ad, no carousel. */
    @Override
    public void setSlideIntervalTime(int interval) {
    }

    @Override
    public void setExpressInteractionListener(TTNativeExpressAd.ExpressAdInteractionListener listener) {
        expressListener = listener;
    }

    /** Answers onRenderSuccess with a plain view of the slot's express size. */
    @Override
    public void render() {
        handler.post(() -> {
            TTNativeExpressAd.ExpressAdInteractionListener listener = expressListener;
            if (listener == null) {
                return;
            }
            View view = sizedView(context, dp2px(slot.expressWidth), dp2px(slot.expressHeight));
            view.setOnClickListener(v -> listener.onAdClicked(v, LANDING_PAGE));
            whenShown(view, () -> listener.onAdShow(view, LANDING_PAGE));
            listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
        });
    }

    @Override
    public void destroy() {
        expressListener = null;
    }

    // TTRewardVideoAd

    @Override
    public void setRewardAdInteractionListener(TTRewardVideoAd.RewardAdInteractionListener listener) {
        rewardListener = listener;
    }

    /** Plays through: shown, complete, reward verified, closed. */
    @Override
    public void showRewardVideoAd(Activity activity) {
        TTRewardVideoAd.RewardAdInteractionListener listener = rewardListener;
        handler.post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName, 0, "");
            listener.onAdClose();
        });
    }

    // TTFullScreenVideoAd

    @Override
    public void setFullScreenVideoAdInteractionListener(
            TTFullScreenVideoAd.FullScreenVideoAdInteractionListener listener) {
        fullScreenListener = listener;
    }

    /** Plays through: shown, complete, closed. */
    @Override
    public void showFullScreenVideoAd(Activity activity) {
        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener listener = fullScreenListener;
        handler.post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }

    // TTInteractionAd

    @Override
    public void setAdInteractionListener(TTInteractionAd.AdInteractionListener listener) {
        interactionListener = listener;
    }

    /** A dialog with a plain view of the slot's image size: a click on it is the ad's click, dismissing it closes the ad. */
    @Override
    public void showInteractionAd(Activity activity) {
        TTInteractionAd.AdInteractionListener listener = interactionListener;
        Dialog dialog = new Dialog(activity);
        View view = sizedView(activity, slot.imageWidth, slot.imageHeight);
        view.setOnClickListener(v -> listener.onAdClicked());
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> listener.onAdDismiss());
        dialog.show();
        handler.post(listener::onAdShow);
    }

    // TTSplashAd

    @Override
    public void setSplashInteractionListener(TTSplashAd.AdInteractionListener listener) {
        splashListener = listener;
    }

    /** Once on screen: shown, then time over after SPLASH_TIME; a click on it is the ad's click. */
    @Override
    public View getSplashView() {
        if (splashView == null) {
            View view = sizedView(context, slot.imageWidth, slot.imageHeight);
            view.setOnClickListener(v -> splashListener.onAdClicked(v, LANDING_PAGE));
            whenShown(view, () -> {
                splashListener.onAdShow(view, LANDING_PAGE);
                handler.postDelayed(splashListener::onAdTimeOver, SPLASH_TIME);
            });
            splashView = view;
        }
        return splashView;
    }
}
