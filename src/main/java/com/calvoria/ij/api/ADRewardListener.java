package com.calvoria.ij.api;

/**
 * The app's listener for reward videos and reward natives.
 */
public interface ADRewardListener {
    void onSuccess();

    void onError(ADError error);

    void onVideoStart();

    void onVideoComplete();

    /**
     * The point to grant the reward; it is a separate call from onVideoComplete.
     */
    void onReward();

    void onClose();
}
