/*
 * Gives the owning NativeSplashAd's listener an error with code -1 and a fixed message; posted to
 * the main looper when the SDK returns a null or empty ad list.
 */
package com.calvoria.ij.banner;

import com.calvoria.ij.api.ADError;

/**
 * 在列表为空的时候执行方法
 */
final class NativeEmptyRunnable implements Runnable {
    private NativeSplashLoadListener loader;

    NativeEmptyRunnable(NativeSplashLoadListener loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        if (this.loader.owner.listener != null) {
            this.loader.owner.listener.onError(new ADError(-1, "\u6ca1\u6709\u539f\u751f\u81ea\u6e32\u67d3"));
        }

    }
}
