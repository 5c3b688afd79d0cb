/*
 * Forwards interaction callbacks from every rendered native ad to the owning NativeCustomAd.
 * Clicks are reported and errors are logged, and both go to the reporter only when the host's
 * isReport flag is set.
 */
package com.calvoria.ij.banner;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.comm.util.AdError;

final class NativeAdEventHandler implements NativeADEventListener {
    /**
     * The owning ad. Each callback reads its activity, posId and isReport flag.
     */
    private NativeCustomAd host;

    NativeAdEventHandler(NativeCustomAd host){
        this.host = host;
    }

    @Override
    public final void onADClicked() {
        if (host.isReport) {
            AdReporter.reportClick(host.activity, 1, 5, host.posId);
        }
    }

    @Override
    public final void onADError(AdError error) {
        // Code and message are packed as "code,message" into an exception so the logger records
        // both.
        AdLogger.logError("ad", "adnativecustom.onADError",
                new Exception(error.getErrorCode() + "," + error.getErrorMsg()));

        if (host.isReport) {
            AdReporter.reportError(host.activity, 1, 5,
                    host.posId, error.getErrorMsg());
        }
    }

    @Override
    public final void onADExposed() {}

    @Override
    public final void onADStatusChanged() {}
}
