/*
 * Runs on each NativeAdBanner refresh tick. It does nothing when the activity is null, finishing
 * or, on API 17 and later, destroyed. Otherwise it starts a thread running ForegroundCheckTask,
 * which sends its result to refreshHandler.
 */
package com.calvoria.ij.banner;

import android.os.Build;

final class BannerRefreshTask implements Runnable {
    final NativeAdBanner owner;

    BannerRefreshTask(NativeAdBanner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        boolean inactive;
        if (this.owner.activity == null || this.owner.activity.isFinishing()) {
            inactive = true;
        } else {
            inactive = false;
        }
        if (!inactive && Build.VERSION.SDK_INT >= 17 && this.owner.activity.isDestroyed()) {
            inactive = true;
        }
        if (this.owner.adLoader != null && !inactive) {
            // When this is skipped, nothing is reposted from here.
            new Thread(new ForegroundCheckTask(this)).start();
        }
    }
}
