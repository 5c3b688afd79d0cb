/*
 * Deferred task the owner posts to its container; it starts a load with the owner's stored ad
 * count.
 */
package com.calvoria.ij.banner;

final class NativeCustomTTLoadTask implements Runnable {
    private NativeCustomTT outer;

    NativeCustomTTLoadTask(NativeCustomTT outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.loadAd(this.outer.adCount);
    }
}
