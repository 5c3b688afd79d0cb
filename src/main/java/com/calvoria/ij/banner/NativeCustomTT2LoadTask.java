/*
 * Deferred load step posted on the container by NativeCustomTT2; it calls loadAd with the owner's
 * current adCount.
 */
package com.calvoria.ij.banner;

final class NativeCustomTT2LoadTask implements Runnable {
   private NativeCustomTT2 owner;

   NativeCustomTT2LoadTask(NativeCustomTT2 owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.loadAd(this.owner.adCount);
   }
}
