package com.calvoria.ij.banner;

/**
 * 广告加载成功执行的方法
 */
final class NativeLoadedRunnable implements Runnable {
    private NativeSplashLoadListener loader;

    NativeLoadedRunnable(NativeSplashLoadListener loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        // Runs on the main thread once an ad passed the pattern-type filter.
        this.loader.owner.renderAd();
    }
}
