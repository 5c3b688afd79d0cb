/*
 * Deferred load step posted 100 ms after UnifiedInterstitial.requestAd; it calls loadAD only if
 * destroyAd has not nulled the ad since then.
 */
package com.calvoria.ij.banner;

final class LoadAdTask implements Runnable
{
    private UnifiedInterstitial owner;

    LoadAdTask(UnifiedInterstitial owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        if (owner.interstitialAd != null)
        {
            owner.interstitialAd.loadAD();
        }
    }
}
