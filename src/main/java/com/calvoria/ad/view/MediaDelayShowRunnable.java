package com.calvoria.ad.view;

import android.view.View;

/**
 * Delayed reveal of the close button, posted from onVideoReady when delayed close is disabled.
 */
final class MediaDelayShowRunnable implements Runnable {
    private AdNative3IMediaListener listener;

    MediaDelayShowRunnable(AdNative3IMediaListener adNative3IMediaListener) {
        this.listener = adNative3IMediaListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.listener.adView.closeButton != null) {
            this.listener.adView.closeButton.setVisibility(View.VISIBLE);
        }
    }
}
