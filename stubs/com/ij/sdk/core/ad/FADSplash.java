// Stand-in for the house FAD ad SDK (splash ads), written from how this project calls it.
package com.ij.sdk.core.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Loads on the main looper: a blank posId gets onADError(4001). Else the splash view is ready in
 * onADLoaded and shown; a click on it calls onAdClicked, a click on the skip view ends it with
 * onAdSkip, and after 5 s it ends with onAdTimeOver.
 */
public class FADSplash {
    static final long SHOW_MILLIS = 5000;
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

    public void loadAd() {
        handler.post(() -> {
            if (posId == null || posId.trim().isEmpty()) {
                listener.onADError(new FADError(4001, "posId is empty"));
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
