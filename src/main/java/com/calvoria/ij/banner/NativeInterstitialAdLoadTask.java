package com.calvoria.ij.banner;

/**
 * Holds NativeInterstitialAd only to call loadAd on it when run.
 */
final class NativeInterstitialAdLoadTask implements Runnable {
    private NativeInterstitialAd owner;

    NativeInterstitialAdLoadTask(NativeInterstitialAd owner) {
        this.owner = owner;
    }

    /**
     * The deferred load posted by the constructor and reload; loadAd checks the activity again.
     */
    @Override
    public final void run() {
        owner.loadAd();
    }
}
