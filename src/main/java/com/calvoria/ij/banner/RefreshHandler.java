package com.calvoria.ij.banner;

import android.os.Handler;
import android.os.Message;

import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

/**
 * The no-argument Handler binds to the Looper of the thread that built the banner. Results of the
 * background process check are therefore handled on that thread.
 */
final class RefreshHandler extends Handler {
    private TTBanner2 owner;

    RefreshHandler(TTBanner2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        // -1: process check failed, 0: app in background -> reschedule; 1: app in foreground -> reload
        switch (msg.what) {
            // No reload in these cases: the timer is only re-armed while refresh stays positive.
            case -1:
            case 0:
                try {
                    this.owner.refreshHandler.removeCallbacks(this.owner.refreshTask);
                    if (this.owner.refresh > 0) {
                        this.owner.refreshHandler.postDelayed(this.owner.refreshTask, (this.owner.refresh * 1000));
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                break;
            case 1:
                // A reload is skipped, and the chain ends, if the activity stopped running
                // meanwhile. It does not go through loadAd, which marks an explicit load, so a
                // failed timed reload is retried.
                if (this.owner.adNative != null && DensityUtil.isActivityRunning(this.owner.activity)) {
                    if (this.owner.isReport) {
                        AdReporter.reportRequest(this.owner.activity, 2, 10, this.owner.codeId);
                    }
                    this.owner.adNative.loadNativeAd(this.owner.buildAdSlot(), this.owner.new LoadListener());
                }
                break;
        }
    }
}
