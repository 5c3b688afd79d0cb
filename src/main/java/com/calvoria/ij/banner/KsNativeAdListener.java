/*
 * Receives KS native ad load results for a BannerHost and picks one of three outcomes: retry
 * later, report failure to the listener, or keep the ad and post rendering. Retries reuse the
 * host's handler and refreshRunnable, the same pair that the refresh timer uses. loadPending and
 * refresh decide between a quiet retry and a report.
 */
package com.calvoria.ij.banner;

import com.calvoria.ij.api.ADError;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;

import java.util.List;

final class KsNativeAdListener implements KsLoadManager.NativeAdListener {
    final BannerHost owner;

    KsNativeAdListener(BannerHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onNativeAdLoad(List list) {
        // A null or empty result never reaches the listener. It always retries after 30 s,
        // whatever loadPending holds.
        if (list == null || list.size() == 0) {
            try {
                this.owner.handler.removeCallbacks(this.owner.refreshRunnable);
                this.owner.handler.postDelayed(this.owner.refreshRunnable, 30000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // material types 0 and 1 are skipped
            for (int i = 0; i < list.size(); i++) {
                if (((KsNativeAd) list.get(i)).getMaterialType() != 1 && ((KsNativeAd) list.get(i)).getMaterialType() != 0) {
                    this.owner.nativeAd = (KsNativeAd) list.get(i);
                    break;
                }
            }
            if (this.owner.nativeAd == null) {
                try {
                    this.owner.handler.removeCallbacks(this.owner.refreshRunnable);
                    // Retries quietly when there is no listener, or when loadPending is false and
                    // refresh is non-zero. Example: loadPending false and refresh 60 retry in 1 s,
                    // while loadPending true calls onError and clears the flag.
                    if (this.owner.listener == null || !(this.owner.loadPending || this.owner.refresh == 0)) {
                        this.owner.handler.postDelayed(this.owner.refreshRunnable, 1000);
                    } else {
                        AdLogger.logInfo("ad", "没有取到原生自渲染(video)");
                        this.owner.loadPending = false;
                        this.owner.listener.onError(new ADError(-1, "没有取到原生自渲染(video)"));
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else {
                // Once this is cleared, later failed timed refreshes retry instead of calling
                // onError.
                this.owner.loadPending = false;
                if (this.owner.isReport) {
                    AdReporter.reportLoaded(this.owner.activity, 5, 10, this.owner.slotId);
                }
                // Rendering is posted to the handler rather than run inside this SDK callback.
                this.owner.handler.post(new ShowNativeAdRunnable(this));
            }
        }
    }

    @Override
    public final void onError(int code, String message) {
        AdLogger.logInfo("ad", "原生自渲染onNoAD:" + code + ";" + message);
        this.owner.handler.removeCallbacks(this.owner.refreshRunnable);
        if (this.owner.isReport) {
            AdReporter.reportError(this.owner.activity, 5, 10, this.owner.slotId, message);
        }
        try {
            // Same rule as in onNativeAdLoad but with a 30 s delay. An explicit load reports a
            // fixed -1 error, and the SDK's own code and message are passed on only if that step
            // throws.
            if (this.owner.listener == null || !(this.owner.loadPending || this.owner.refresh == 0)) {
                this.owner.handler.postDelayed(this.owner.refreshRunnable, 30000);
                return;
            }
            AdLogger.logInfo("ad", "没有原生自渲染");
            this.owner.loadPending = false;
            this.owner.listener.onError(new ADError(-1, "没有取到原生自渲染"));
        } catch (Exception e) {
            e.printStackTrace();
            if (this.owner.listener != null && this.owner.activity != null) {
                this.owner.listener.onError(new ADError(code, message));
            }
        }
    }
}
