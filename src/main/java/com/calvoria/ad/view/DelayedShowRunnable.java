package com.calvoria.ad.view;

import android.view.View;

/**
 * Reveals the close button of a paster view when posted after a delay.
 */
final class DelayedShowRunnable implements Runnable {
    private AdNativePasterView adView;

    DelayedShowRunnable(AdNativePasterView adNativePasterView) {
        this.adView = adNativePasterView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.adView.closeButton != null) {
            this.adView.closeButton.setVisibility(View.VISIBLE);
        }
    }
}
