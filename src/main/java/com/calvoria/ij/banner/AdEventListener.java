/*
 * Handles click and error events from the com.qq.e native ad SDK for a NativeAdBanner, reporting
 * each one when the owner's isReport is set. On an error it cancels any pending refresh, then
 * either reposts that refresh after a delay chosen by the error code or passes the error to the
 * owner's listener.
 */
package com.calvoria.ij.banner;

import com.calvoria.ij.api.ADError;
import com.calvoria.ad.util.AdReporter;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.comm.util.AdError;

final class AdEventListener implements NativeADEventListener {
    private NativeAdBanner owner;

    AdEventListener(NativeAdBanner owner) {
        this.owner = owner;
    }

    @Override
    public final void onADClicked() {
        if (this.owner.isReport) {
            AdReporter.reportClick(this.owner.activity, 1, 10, this.owner.posId);
        }
    }

    @Override
    public final void onADError(AdError adError) {
        // Clearing the task first means that only the repost below, if any, stays queued.
        this.owner.refreshHandler.removeCallbacks(this.owner.refreshTask);
        if (this.owner.isReport) {
            AdReporter.reportError(this.owner.activity, 1, 10, this.owner.posId, adError.getErrorMsg());
        }
        int errorCode = adError.getErrorCode();
        // these error codes schedule a retry instead of reporting the error
        if (errorCode == 5005 || errorCode == 5004 || errorCode == 5009 || errorCode == 3001 || errorCode == 3003) {
            // Example delays: 5005 waits 1800 s, 5009 waits 60 s, and 5004, 3001 and 3003 keep 30
            // s. Both returns skip the listener, even when posting throws.
            int retrySeconds = 30;
            if (errorCode == 5005) {
                retrySeconds = 1800;
            } else if (errorCode == 5009) {
                retrySeconds = 60;
            }
            try {
                this.owner.refreshHandler.postDelayed(this.owner.refreshTask, (long) (retrySeconds * 1000));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (this.owner.listener != null && this.owner.activity != null) {
            this.owner.listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
        }
    }

    @Override
    public final void onADExposed() {
    }

    @Override
    public final void onADStatusChanged() {
    }
}
