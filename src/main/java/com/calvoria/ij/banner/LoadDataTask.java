package com.calvoria.ij.banner;

final class LoadDataTask implements Runnable
{
    private NativeInterstitial owner;

    LoadDataTask(NativeInterstitial owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // Requests one ad; skips the load if destroyAd ran during the 100 ms delay.
        if (owner.nativeAd != null)
        {
            owner.nativeAd.loadData(1);
        }
    }
}
