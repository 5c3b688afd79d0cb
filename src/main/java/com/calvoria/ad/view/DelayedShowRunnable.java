package com.calvoria.ad.view;

/**
 * Reveals the countdown text of an AdNative3I when posted after a delay.
 */
final class DelayedShowRunnable implements Runnable {
    private AdNative3I adView;

    DelayedShowRunnable(AdNative3I adNative3I) {
        this.adView = adNative3I;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.adView.countdownText != null) {
            this.adView.countdownText.setVisibility(0);
        }
    }
}
