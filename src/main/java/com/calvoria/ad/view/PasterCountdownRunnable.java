package com.calvoria.ad.view;

import android.graphics.Color;

/**
 * One countdown tick: shows remaining seconds from the current video position and reposts itself
 * once a second while the ad data is set.
 */
final class PasterCountdownRunnable implements Runnable {
    private AdNativePasterView pasterView;

    PasterCountdownRunnable(AdNativePasterView adNativePasterView) {
        this.pasterView = adNativePasterView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // After the ad data is cleared, a late tick leaves the label unchanged.
        if (this.pasterView.adData != null) {
            this.pasterView.currentPosition = this.pasterView.adData.getVideoCurrentPosition();
            this.pasterView.countdownText.setTextColor(Color.WHITE);
            // Remaining time is rounded to whole seconds, e.g. endTime 15000 ms at position 3400
            // ms shows 12.
            this.pasterView.countdownText.setText(String.format("倒计时:%s ", "" + Math.round((this.pasterView.endTime - this.pasterView.currentPosition) / 1000.0)));
            this.pasterView.handler.postDelayed(this, 1000);
        }
    }
}
