package com.calvoria.ad.view;

/**
 * Delayed reveal of the countdown text, posted from onVideoReady when delayed close is disabled.
 */
final class MediaDelayShowRunnable implements Runnable {
    private AdNativePasterView adView;

    MediaDelayShowRunnable(AdNativePasterView adNativePasterView) {
        this.adView = adNativePasterView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.adView.countdownText != null) {
            this.adView.countdownText.setVisibility(0);
        }
    }
}
