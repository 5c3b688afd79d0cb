package com.calvoria.ij.banner;

import android.os.Handler;
import android.os.Message;

import common.DensityUtil;

final class BannerHandler extends Handler {
    private TtBannerAd outer;

    BannerHandler(TtBannerAd banner) {
        this.outer = banner;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        // what 1 reloads, but only while the activity runs and adNative exists. what 0 or -1
        // reschedules the refresh after refresh seconds, for example 30 gives 30000 ms. Other
        // values are ignored.
        if (msg.what != -1 && msg.what != 0) {
            if (msg.what == 1 && outer.adNative != null && DensityUtil.isActivityRunning(outer.activity))
                outer.loadAd();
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
