/*
 * Handles messages for a NativeAdBanner: what 0 or -1 reschedules its refresh task, what 1 asks
 * its ad loader for adCount ads, and other values do nothing.
 */
package com.calvoria.ij.banner;

import android.os.Handler;
import android.os.Message;

import com.qq.e.ads.banner2.UnifiedBannerView;

import common.DensityUtil;

/**
 * Banner刷新与加载消息处理
 */
final class NativeAdBannerHandler extends Handler {
    private NativeAdBanner banner;

    NativeAdBannerHandler(NativeAdBanner banner) {
        this.banner = banner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            case -1:
                // A UnifiedBannerView is left alone; a missing or other view gets its refresh task
                // re-queued.
                if (this.banner.bannerView == null || !(this.banner.bannerView instanceof UnifiedBannerView)) {
                    try {
                        // Removing first keeps at most one refresh pending; refresh is in seconds,
                        // so 30 gives a 30000 ms delay, and 0 or less only cancels.
                        this.banner.refreshHandler.removeCallbacks(this.banner.refreshTask);
                        if (this.banner.refresh > 0) {
                            this.banner.refreshHandler.postDelayed(this.banner.refreshTask, this.banner.refresh * 1000);
                        }
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                break;
            case 1:
                // Loading needs both a loader and a running activity.
                if (this.banner.adLoader != null && DensityUtil.isActivityRunning(this.banner.activity)) {
                    this.banner.adLoader.loadData(this.banner.adCount);
                }
        }

    }
}
