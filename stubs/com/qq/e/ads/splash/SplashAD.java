// Stand-in for the GDT ad SDK, written from how this project calls it; not the SDK's code.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.GdtStandIn;
import com.qq.e.comm.util.AdError;

/**
 * A splash ad: a plain view in the container that counts down five seconds, a tick a second, and
 * is dismissed at the end or by a click on the skip view.
 */
public class SplashAD {
    private static final long SHOW_TIME = 5000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final View skipView;
    private final String posId;
    private final SplashADListener listener;
    private long left = SHOW_TIME;
    private boolean dismissed;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left <= 0) {
                dismiss();
                return;
            }
            listener.onADTick(left);
            left -= 1000;
            main.postDelayed(this, 1000);
        }
    };

    /**
     * In this stub fetchDelay is ignored; in the SDK it limits how long fetching the ad may take.
     */
    public SplashAD(Context context, View skipView, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.skipView = skipView;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Loads and shows in container on the main looper, or answers onNoAD.
     */
    public void fetchAndShowIn(ViewGroup container) {
        final AdError error = GdtStandIn.refusal(posId);
        main.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
            View ad = new View(context);
            ad.setOnClickListener(v -> listener.onADClicked());
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (skipView != null) {
                skipView.setOnClickListener(v -> dismiss());
            }
            listener.onADPresent();
            listener.onADExposure();
            tick.run();
        });
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            main.removeCallbacks(tick);
            listener.onADDismissed();
        }
    }
}
