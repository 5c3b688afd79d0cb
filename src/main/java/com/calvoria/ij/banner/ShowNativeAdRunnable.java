package com.calvoria.ij.banner;

/**
 * Renders the ad KsNativeAdListener picked, on BannerHost's handler.
 */
final class ShowNativeAdRunnable implements Runnable {
    private KsNativeAdListener listener;

    ShowNativeAdRunnable(KsNativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Reaches the banner through the listener's owner; nothing is checked before rendering.
        this.listener.owner.renderBanner();
    }
}
