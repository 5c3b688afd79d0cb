package com.calvoria.ij.api;

/**
 * The app's listener for splash ads.
 */
public interface ADSplashListener {
    void onSuccess();

    /**
     * The code and message come as the network or the SDK reported them.
     */
    void onError(ADError error);

    void onClicked();

    void onDismissed();

    /**
     * The network's countdown value, passed on unchanged.
     */
    void onTick(long tick);
}
