/*
 * Runs the BannerHost refresh loop on the handler's looper, turning each check result into another
 * timed wait or a new request.
 */
package com.calvoria.ij.banner;

import android.os.Handler;
import android.os.Message;

import common.DensityUtil;

/**
 * Handles ActivityCheckTask results. 1 (foreground) starts a load, while 0 (background) and -1
 * (error) wait another refresh interval.
 */
final class KsBannerHandler extends Handler {
    private BannerHost banner;

    KsBannerHandler(BannerHost banner) {
        this.banner = banner;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case -1:
            case 0:
                try {
                    // Example: with refresh 60, refreshRunnable is reposted 60 000 ms ahead. With
                    // refresh 0 nothing is posted, so the loop stops until loadAd is called.
                    this.banner.handler.removeCallbacks(this.banner.refreshRunnable);
                    if (this.banner.refresh > 0) {
                        this.banner.handler.postDelayed(this.banner.refreshRunnable, (long) (this.banner.refresh * 1000));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // A load starts only when loadManager exists and the activity still runs.
                // Otherwise the message is dropped and nothing is reposted. loadPending is left
                // unchanged, so a refresh after a first success retries quietly when it fails.
                if (this.banner.loadManager != null && DensityUtil.isActivityRunning(this.banner.activity)) {
                    try {
                        this.banner.loadNativeAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }
}
