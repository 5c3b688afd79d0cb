package com.calvoria.ij.listener;

import com.calvoria.ij.api.ADError;

/**
 * Told by a paster view how its video plays.
 */
public interface ADNativeMediaPasterListener {
    void onSuccess();

    void onError(ADError error);

    void onClose();

    void onPlayStart();

    void onPlayStop();

    void onPlayComplete();

    /**
     * Carries its own ADError, apart from the one given to onError.
     */
    void onPlayError(ADError error);
}
