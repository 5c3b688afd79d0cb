package com.calvoria.ij.banner;

import java.util.List;

/**
 * Runs on the main looper and hands the loaded ads to the load listener's owner.
 */
final class AdLoadedTask implements Runnable
{
    private NativeInterstitial.AdLoadListener listener;
    private List adList;

    AdLoadedTask(NativeInterstitial.AdLoadListener listener, List adList)
    {
        this.listener = listener;
        this.adList = adList;
    }

    @Override
    public final void run()
    {
        // The list is passed on as the SDK delivered it, with no null or empty check here.
        listener.owner.handleAds(adList);
    }
}
