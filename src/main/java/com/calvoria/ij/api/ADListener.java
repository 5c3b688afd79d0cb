package com.calvoria.ij.api;

/**
 * The app's listener for banners and interstitials.
 */
public interface ADListener {
    void onSuccess();

    /**
     * The error code comes from the network or the SDK, so values differ by platform.
     */
    void onError(ADError error);

    void onClose();
}
