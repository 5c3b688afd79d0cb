package com.calvoria.ij.banner;

/**
 * Runs on the main thread once an ad passed the pattern-type filter, and renders it.
 */
final class NativeLoadedRunnable implements Runnable {
    private NativeSplashLoadListener loader;

    NativeLoadedRunnable(NativeSplashLoadListener loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        // Goes through the listener's owner, so it renders whatever ad the owner holds when this
        // runs.
        this.loader.owner.renderAd();
    }
}
