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
        // Requests one ad. nativeAd must still be set when this delayed task runs.
        owner.nativeAd.loadData(1);
    }
}
