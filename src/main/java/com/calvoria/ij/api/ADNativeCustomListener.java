package com.calvoria.ij.api;

import android.view.ViewGroup;

/**
 * The app's listener for native custom ads.
 */
public interface ADNativeCustomListener {
    void onSuccess();

    /**
     * The code and message come as the network or the SDK reported them.
     */
    void onError(ADError error);

    /**
     * An ad was closed: its index in the loaded list and the view it was shown in.
     */
    void onClose(int index, ViewGroup view);
}
