/*
 * Delivers a load failure from NativeSplashLoadListener.onNoAD to the owner's listener on the main
 * looper, copying the SDK error code and message into an ADError.
 */
package com.calvoria.ij.banner;

import com.calvoria.ij.api.ADError;
import com.qq.e.comm.util.AdError;

/**
 * 广告错误执行的方法
 */
final class NativeLoadErrorRunnable implements Runnable {
    private NativeSplashLoadListener loader;
    private AdError error;

    NativeLoadErrorRunnable(NativeSplashLoadListener loader, AdError error) {
        this.loader = loader;
        this.error = error;
    }

    @Override
    public final void run() {
        if (this.loader.owner.listener != null) {
            this.loader.owner.listener.onError(new ADError(this.error.getErrorCode(), this.error.getErrorMsg()));
        }

    }
}
