/*
 * Receives the event callbacks of an ad that NativeInterstitial has bound. Clicks and errors are
 * reported when the owner's isReport flag is set. Errors are also logged and passed to an
 * EventErrorTask posted on the main looper. Exposure and status changes are ignored.
 */
package com.calvoria.ij.banner;

import android.os.Handler;
import android.os.Looper;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.comm.util.AdError;

final class NativeEventListener implements NativeADEventListener
{
    final NativeInterstitial owner;

    NativeEventListener(NativeInterstitial owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onADExposed()
    {
    }

    @Override
    public final void onADClicked()
    {
        if (owner.isReport)
        {
            AdReporter.reportClick(owner.activity, 1, 12, owner.posId);
        }
    }

    @Override
    public final void onADError(AdError adError)
    {
        AdLogger.logError("ad", "adinterstitial.onADError无原生自渲染", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        if (owner.isReport)
        {
            AdReporter.reportError(owner.activity, 1, 12, owner.posId, adError.getErrorMsg());
        }
        // Posted to the main looper, so the follow-up runs on the UI thread whichever thread the
        // SDK calls from.
        new Handler(Looper.getMainLooper()).post(new EventErrorTask(this, adError));
    }

    @Override
    public final void onADStatusChanged()
    {

    }
}
