// Stand-in for the GDT ad SDK, written from how this project calls it; not the SDK's code.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.GdtStandIn;
import com.qq.e.comm.util.AdError;

/**
 * An interstitial image ad. Shown, it is a plain view over the activity's content that a click
 * reports; close() takes it away.
 */
public class UnifiedInterstitialAD {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private View adView;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        final AdError error = GdtStandIn.refusal(posId);
        main.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            loaded = true;
            listener.onADReceive();
        });
    }

    /**
     * 1: an image ad, not AdPatternType.NATIVE_VIDEO.
     */
    public int getAdPatternType() {
        return 1;
    }

    // Accepted and not used: the stand-in's ad is an image, with no video to play.
    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void show() {
        show(activity);
    }

    public void show(Activity activity) {
        if (!loaded || adView != null) {
            return;
        }
        adView = new View(activity);
        adView.setOnClickListener(v -> listener.onADClicked());
        activity.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        main.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
        });
    }

    public void showAsPopupWindow() {
        show(activity);
    }

    public void showAsPopupWindow(Activity activity) {
        show(activity);
    }

    /**
     * Takes a shown ad away and answers onADClosed.
     */
    public void close() {
        if (adView != null) {
            remove();
            listener.onADClosed();
        }
    }

    public void destroy() {
        remove();
        loaded = false;
        main.removeCallbacksAndMessages(null);
    }

    private void remove() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
