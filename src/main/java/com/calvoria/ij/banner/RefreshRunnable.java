/*
 * Serves as TTBanner2's refreshTask. When the activity is alive and an ad client exists, it hands
 * the foreground check to ProcessCheckRunnable on a new thread, off the handler's thread.
 */
package com.calvoria.ij.banner;

import android.os.Build;

final class RefreshRunnable implements Runnable {
    final TTBanner2 owner;
    RefreshRunnable(TTBanner2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        boolean destroy = this.owner.activity == null || this.owner.activity.isFinishing();
        // isDestroyed exists only from API 17, so older devices rely on the null and finishing
        // checks alone.
        if (!destroy && Build.VERSION.SDK_INT >= 17) {
            destroy = this.owner.activity.isDestroyed();
        }
        if (this.owner.adNative != null && !destroy) {
            new Thread(new ProcessCheckRunnable(this)).start();
        }
    }
}
