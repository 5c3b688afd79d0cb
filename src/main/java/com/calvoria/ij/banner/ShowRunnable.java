package com.calvoria.ij.banner;

final class ShowRunnable implements Runnable {
    /**
     * A null container makes run a no-op, and this task does not post itself again.
     */
    private NativeInterstitialAd owner;

    ShowRunnable(NativeInterstitialAd owner) {
        this.owner = owner;
    }

    /**
     * Runs on the UI thread. Does nothing until an ad has been rendered into the container.
     */
    @Override
    public final void run() {
        if (owner.container != null) {
            owner.showDialog();
        }
    }
}
