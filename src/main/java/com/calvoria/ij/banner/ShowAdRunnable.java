package com.calvoria.ij.banner;

/**
 * Shows the ad UnifiedAdListener picked, on NativeAdBanner's refreshHandler.
 */
final class ShowAdRunnable implements Runnable {
    private UnifiedAdListener listener;

    ShowAdRunnable(UnifiedAdListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Reaches the banner through the listener's owner; nothing is checked before showing.
        this.listener.owner.showBanner();
    }
}
