package com.calvoria.ij.api;

/**
 * The app's listener for full-screen videos.
 */
public interface ADVideoListener {
    void onSuccess();

    void onError(ADError error);

    /**
     * This is a separate call from onClose.
     */
    void onComplete();

    void onClose();
}
