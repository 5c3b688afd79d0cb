/*
 * Reports an error with code -1 and the same fixed message as the empty-list case, used when the
 * SDK returned ads but every one was a native video.
 */
package com.calvoria.ij.banner;

import com.calvoria.ij.api.ADError;

/**
 * 没有广告执行的方法
 */
final class NativeMissingAdRunnable implements Runnable {
    private NativeSplashLoadListener loader;

    NativeMissingAdRunnable(NativeSplashLoadListener loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        if (this.loader.owner.listener != null) {
            this.loader.owner.listener.onError(new ADError(-1, "\u6ca1\u6709\u539f\u751f\u81ea\u6e32\u67d3"));
        }

    }
}
