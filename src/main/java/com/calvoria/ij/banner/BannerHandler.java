/*
 * Handler bound to one TtBannerAd that acts on message codes: it either re-arms the banner's
 * refresh task on its own Handler or requests a new express banner straight through the banner's
 * ad client.
 */
package com.calvoria.ij.banner;

import android.os.Handler;
import android.os.Message;

import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

final class BannerHandler extends Handler {
    private TtBannerAd outer;

    BannerHandler(TtBannerAd banner) {
        this.outer = banner;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        // Codes -1 and 0 re-arm the timer, code 1 reloads, and every other code does nothing.
        // Removing before posting leaves at most one pending task; for example, refresh 45 posts
        // it 45000 ms ahead.
        if (msg.what != -1 && msg.what != 0) {
            // Not through loadAd, which marks an explicit load: a failed timed reload is retried.
            if (msg.what == 1 && outer.adNative != null && DensityUtil.isActivityRunning(outer.activity)) {
                if (outer.isReport)
                    AdReporter.reportRequest(outer.activity, 2, 3, outer.codeId);
                outer.adNative.loadBannerExpressAd(outer.buildAdSlot(), outer.new ExpressAdListener());
            }
        } else {
            try {
                outer.refreshHandler.removeCallbacks(outer.refreshTask);
                if (outer.refresh > 0)
                    outer.refreshHandler.postDelayed(outer.refreshTask, outer.refresh * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
