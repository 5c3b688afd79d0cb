/*
 * Relays playback events from the SDK's native video player to an AdNative2I2T view. It starts,
 * stops and restarts the view's countdownTask on the view's handler, shows or hides the countdown
 * text and close button, and passes start, stop, completion and error on to the view's listener
 * when one is set. Start posts the tick at once, pause removes it, and resume posts it again after
 * 500 ms, so the remaining-time text stays frozen while the video is paused. The mute flag given
 * at construction is applied to the ad data on each start.
 */
package com.calvoria.ad.view;

import android.util.Log;
import android.view.View;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ij.api.ADError;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.comm.util.AdError;

final class AdNative2I2TMediaListener implements NativeADMediaListener {
    final AdNative2I2T adView;
    private boolean muted;

    /**
     * muted is read only in onVideoStart, so the value given here is applied again on every start,
     * not just the first.
     */
    AdNative2I2TMediaListener(AdNative2I2T adNative2I2T, boolean muted) {
        this.adView = adNative2I2T;
        this.muted = muted;
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoClicked() {
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoCompleted() {
        // The countdown is cancelled before the listener is notified, so no tick is still pending
        // when onPlayComplete runs.
        this.adView.cancelCountdown();
        // The countdown text is hidden after completion; what stays is the close button.
        this.adView.countdownText.setVisibility(View.GONE);
        if (this.adView.listener != null) {
            this.adView.listener.onPlayComplete();
        }
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoError(AdError adError) {
        Log.i("AdNative2I2T", String.format("onVideoError, errorCode: %d, errorMsg: %s", Integer.valueOf(adError.getErrorCode()), adError.getErrorMsg()));
        this.adView.cancelCountdown();
        if (this.adView.listener != null) {
            // The SDK's error code and message are copied into the library's own ADError, so
            // listeners never see the SDK error type.
            this.adView.listener.onPlayError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
        }
        // On error the close button becomes visible at once so the user can still leave.
        if (this.adView.closeButton != null) {
            this.adView.closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoInit() {
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoLoaded(int i) {
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoLoading() {
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoPause() {
        // Only the pending tick is removed; the same countdownTask object stays valid and
        // onVideoResume posts it again.
        this.adView.handler.removeCallbacks(this.adView.countdownTask);
        if (this.adView.listener != null) {
            this.adView.listener.onPlayStop();
        }
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoReady() {
        // endTime is logged as the video duration; the same value sets the countdown range and the
        // close delay below.
        AdLogger.logInfo("AdNative2I2T", "onVideoReady, videoDuration = " + this.adView.endTime);
        if (this.adView.countdownText != null) {
            this.adView.countdownText.setVisibility(View.VISIBLE);
        }
        // With delayed close disabled (-1), the close button appears only after endTime
        // milliseconds.
        if (this.adView.closeDelaySeconds == -1 && this.adView.closeButton != null) {
            // The delay runs from this ready callback, not from start, and is not paused with the
            // video; with endTime 15000 the button appears 15 s after ready, even if playback was
            // paused in between.
            this.adView.closeButton.postDelayed(new DelayedShowRunnable(this.adView), this.adView.endTime);
        }
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoResume() {
        // Unlike onVideoStart, which posts the first tick at once, resume waits 500 ms before the
        // countdown text updates again.
        this.adView.handler.postDelayed(this.adView.countdownTask, 500L);
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoStart() {
        this.adView.countdownText.setVisibility(View.VISIBLE);
        // post queues the first countdown tick with no delay, so the remaining time shows as soon
        // as playback starts.
        this.adView.handler.post(this.adView.countdownTask);
        if (this.adView.listener != null) {
            this.adView.listener.onPlayStart();
        }
        // Mute is set after the listener has heard onPlayStart, and it is set again on each start.
        this.adView.adData.setVideoMute(this.muted);
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoStop() {
    }
}
