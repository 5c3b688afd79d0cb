package com.calvoria.ij.banner;

import com.calvoria.ij.api.ADError;

/**
 * Hands the SDK's load error to the app listener, which it checks for null at run time.
 */
final class ErrorPostRunnable implements Runnable {
    private NativeInterstitialAd.AdLoadCallback callback;
    private int code;
    private String message;

    ErrorPostRunnable(NativeInterstitialAd.AdLoadCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        // The listener is checked when this runs rather than when it is posted, so a listener
        // cleared in between is not called.
        if (callback.outer.listener != null) {
            callback.outer.listener.onError(new ADError(code, message));
        }
    }
}
