/*
 * Empties the GdtSplashAd's ad container of all child views; handed to runOnUiThread before each
 * new splash fetch.
 */
package com.calvoria.ij.banner;

/**
 * 删除广告容器中的View
 */
final class GdtRemoveViewsRunnable implements Runnable {
    private GdtSplashAd splash;

    GdtRemoveViewsRunnable(GdtSplashAd splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        this.splash.adContainer.removeAllViews();
    }
}
