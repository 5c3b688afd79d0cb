/*
 * Relays playback events from the SDK's native video player to an AdNative3I view. Start, pause
 * and resume post, remove and repost the view's countdownTask on its handler. Completion and error
 * cancel the countdown. Error also shows the close button, and ready schedules the close button
 * through a MediaDelayShowRunnable that reads the button through this listener's adView field.
 * Each event the view's listener cares about (start, stop, complete, error) is passed on only when
 * that listener is non-null, and the constructor's mute flag is applied to the ad data on every
 * start.
 */
package com.calvoria.ad.view;

import android.util.Log;
import android.view.View;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ij.api.ADError;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.comm.util.AdError;

final class AdNative3IMediaListener implements NativeADMediaListener {
    final AdNative3I adView;
    private boolean muted;

    /**
     * adView is package-visible because MediaDelayShowRunnable reaches the close button through
     * it.
     */
    AdNative3IMediaListener(AdNative3I adNative3I, boolean muted) {
        this.adView = adNative3I;
        this.muted = muted;
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoClicked() {
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoCompleted() {
        // Cancelling first means no countdown tick can overwrite the hidden text after completion.
        this.adView.cancelCountdown();
        this.adView.countdownText.setVisibility(View.GONE);
        if (this.adView.listener != null) {
            this.adView.listener.onPlayComplete();
        }
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoError(AdError adError) {
        Log.i("AdNative3I", String.format("onVideoError, errorCode: %d, errorMsg: %s", Integer.valueOf(adError.getErrorCode()), adError.getErrorMsg()));
        // The countdown stops before the error reaches the listener; the SDK error code and
        // message are copied into ADError.
        this.adView.cancelCountdown();
        if (this.adView.listener != null) {
            this.adView.listener.onPlayError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
        }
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
        // Removing the pending tick keeps the remaining-time text from changing during the pause;
        // onVideoResume reposts it.
        this.adView.handler.removeCallbacks(this.adView.countdownTask);
        if (this.adView.listener != null) {
            this.adView.listener.onPlayStop();
        }
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoReady() {
        // endTime, logged here as the duration, also bounds the countdown and sets the
        // close-button delay.
        AdLogger.logInfo("AdNative3I", "onVideoReady, videoDuration = " + this.adView.endTime);
        if (this.adView.countdownText != null) {
            this.adView.countdownText.setVisibility(View.VISIBLE);
        }
        if (this.adView.closeDelaySeconds == -1 && this.adView.closeButton != null) {
            // Shows the close button only after endTime milliseconds when delayed close is
            // disabled.
            this.adView.closeButton.postDelayed(new MediaDelayShowRunnable(this), this.adView.endTime);
        }
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoResume() {
        // Resuming posts the tick with a 500 ms delay instead of at once, as onVideoStart does.
        this.adView.handler.postDelayed(this.adView.countdownTask, 500L);
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoStart() {
        this.adView.countdownText.setVisibility(View.VISIBLE);
        // The first tick is queued with no delay, so the countdown text is filled as soon as the
        // video starts.
        this.adView.handler.post(this.adView.countdownTask);
        if (this.adView.listener != null) {
            this.adView.listener.onPlayStart();
        }
        // The stored mute state is applied after onPlayStart has been delivered, and again on
        // every later start.
        this.adView.adData.setVideoMute(this.muted);
    }

    @Override // com.qq.e.ads.nativ.NativeADMediaListener
    public final void onVideoStop() {
    }
}
