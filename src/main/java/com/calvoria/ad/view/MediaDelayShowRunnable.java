package com.calvoria.ad.view;

/**
 * Delayed reveal of the countdown text, posted from onVideoReady when delayed close is disabled.
 */
final class MediaDelayShowRunnable implements Runnable {
    private AdNative3IMediaListener listener;

    MediaDelayShowRunnable(AdNative3IMediaListener adNative3IMediaListener) {
        this.listener = adNative3IMediaListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.listener.adView.countdownText != null) {
            this.listener.adView.countdownText.setVisibility(0);
        }
    }
}
