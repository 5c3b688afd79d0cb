/*
 * Receives load results from the com.qq.e unified native loader for a NativeAdBanner. An empty
 * result retries after 30 s. A usable ad is stored in adData and shown through refreshHandler. A
 * failure either retries quietly or goes to the listener, depending on needLoad and refresh.
 */
package com.calvoria.ij.banner;

import com.calvoria.ij.api.ADError;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.List;

final class UnifiedAdListener implements NativeADUnifiedListener {
    final NativeAdBanner owner;

    UnifiedAdListener(NativeAdBanner owner) {
        this.owner = owner;
    }

    @Override
    public final void onADLoaded(List list) {
        // A null or empty list never reaches the listener. The refresh task is reposted for 30 s.
        if (list == null || list.size() == 0) {
            try {
                this.owner.refreshHandler.removeCallbacks(this.owner.refreshTask);
                this.owner.refreshHandler.postDelayed(this.owner.refreshTask, 30000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // video ads (pattern type 2) are skipped
            for (int i = 0; i < list.size(); i++) {
                if (((NativeUnifiedADData) list.get(i)).getAdPatternType() != AdPatternType.NATIVE_VIDEO) {
                    this.owner.adData = (NativeUnifiedADData) list.get(i);
                    break;
                }
            }
            if (this.owner.adData == null) {
                try {
                    this.owner.refreshHandler.removeCallbacks(this.owner.refreshTask);
                    // Here a quiet retry calls adLoader.loadData with adCount at once instead of
                    // waiting for the task. Example: needLoad false and refresh 45 reload
                    // immediately, while needLoad true or refresh 0 call onError.
                    if (this.owner.listener == null || !(this.owner.needLoad || this.owner.refresh == 0)) {
                        this.owner.adLoader.loadData(this.owner.adCount);
                    } else {
                        AdLogger.logInfo("ad", "没有取到原生自渲染(video)");
                        this.owner.needLoad = false;
                        this.owner.listener.onError(new ADError(-1, "没有取到原生自渲染(video)"));
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else {
                // Once this is cleared, later failures count as timed refreshes and retry quietly.
                this.owner.needLoad = false;
                if (this.owner.isReport) {
                    AdReporter.reportLoaded(this.owner.activity, 1, 10, this.owner.posId);
                }
                // Showing is posted to refreshHandler rather than done inside this callback.
                this.owner.refreshHandler.post(new ShowAdRunnable(this));
            }
        }
    }

    @Override
    public final void onNoAD(AdError adError) {
        AdLogger.logInfo("ad", "原生自渲染onNoAD:" + adError.getErrorCode() + ";" + adError.getErrorMsg());
        this.owner.refreshHandler.removeCallbacks(this.owner.refreshTask);
        if (this.owner.isReport) {
            AdReporter.reportError(this.owner.activity, 1, 10, this.owner.posId, adError.getErrorMsg());
        }
        try {
            // Reposts refreshTask for 30 s when there is no listener, or when needLoad is false
            // and refresh is non-zero. Otherwise needLoad is cleared and the listener gets a fixed
            // -1 error.
            if (this.owner.listener == null || !(this.owner.needLoad || this.owner.refresh == 0)) {
                this.owner.refreshHandler.postDelayed(this.owner.refreshTask, 30000);
                return;
            }
            AdLogger.logInfo("ad", "没有原生自渲染");
            this.owner.needLoad = false;
            this.owner.listener.onError(new ADError(-1, "没有取到原生自渲染"));
        } catch (Exception e) {
            e.printStackTrace();
            // The SDK's own code and message reach the listener only when the block above throws.
            if (this.owner.listener != null && this.owner.activity != null) {
                this.owner.listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }
        }
    }
}
