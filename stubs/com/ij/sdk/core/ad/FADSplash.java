// Stand-in for the house FAD ad SDK (splash ads), written from how this project calls it.
package com.ij.sdk.core.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Loads on the main looper: a blank posId gets onADError(4001), no fill gets onADError(5004).
 * Else the splash view is ready in onADLoaded and shown; a click on it calls onAdClicked, a click
 * on the skip view ends it with onAdSkip, and after 5 s it ends with onAdTimeOver.
 */
public class FADSplash {
    static final long SHOW_MILLIS = 5000;
    private static boolean noFill;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final View skipContainer;
    private final String posId;
    private final FADSplashLisener listener;
    private final Runnable timeOver = () -> end(false);
    private View view;

    public FADSplash(Activity activity, View skipContainer, String appId, String posId, FADSplashLisener listener) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.posId = posId;
        this.listener = listener;
    }

    /** For tests: while set, every load answers with no fill. */
    public static void setNoFill(boolean noFill) {
        FADSplash.noFill = noFill;
    }

    public void loadAd() {
        handler.post(() -> {
            if (posId == null || posId.trim().isEmpty()) {
                listener.onADError(new FADError(4001, "posId is empty"));
                return;
            }
            if (noFill) {
                listener.onADError(new FADError(5004, "no ad for posId " + posId));
                return;
            }
            view = new View(activity);
            view.setBackgroundColor(Color.rgb(255, 152, 0));
            view.setOnClickListener(v -> listener.onAdClicked());
            if (skipContainer != null) {
                skipContainer.setOnClickListener(v -> end(true));
            }
            listener.onADLoaded();
            listener.onAdShow();
            handler.postDelayed(timeOver, SHOW_MILLIS);
        });
    }

    public View getView() {
        return view;
    }

    private void end(boolean skipped) {
        handler.removeCallbacks(timeOver);
        if (skipContainer != null) {
            skipContainer.setOnClickListener(null);
        }
        if (skipped) {
            listener.onAdSkip();
        } else {
            listener.onAdTimeOver();
        }
    }
}
