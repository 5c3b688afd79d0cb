/*
 * Delivers an SDK AdError raised for a bound ad to the owning NativeSplashAd's listener as an
 * ADError with the same code and message; NativeSplashEventListener posts it to the main looper.
 */
package com.calvoria.ij.banner;

import com.calvoria.ij.api.ADError;
import com.qq.e.comm.util.AdError;

/**
 * 事件执行错误方法
 */
final class NativeEventErrorRunnable implements Runnable {
    private NativeSplashEventListener listener;
    private AdError error;

    NativeEventErrorRunnable(NativeSplashEventListener listener, AdError error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public final void run() {
        if (this.listener.owner.listener != null) {
            this.listener.owner.listener.onError(new ADError(this.error.getErrorCode(), this.error.getErrorMsg()));
        }

    }
}
