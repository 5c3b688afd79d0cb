package com.calvoria.ij.banner;

/**
 * NativeCustomAd's first load, posted by initAd with the count given to the constructor.
 */
final class DelayedInitTask implements Runnable {
    private NativeCustomAd owner;

    DelayedInitTask(NativeCustomAd owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // loadCount is read when this runs, so a change made after posting still takes effect.
        owner.loadAd(owner.loadCount);
    }
}
