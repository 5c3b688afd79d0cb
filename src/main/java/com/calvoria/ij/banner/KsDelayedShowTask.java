package com.calvoria.ij.banner;

/**
 * Shows KsRewardAd's video once the 1000 ms delay has passed, with the same steps as the branch
 * for an ad that is already enabled: onSuccess, then the video, then the play report.
 */
final class KsDelayedShowTask implements Runnable {
    private KsRewardAd.KsRewardLoadListener loadListener;

    KsDelayedShowTask(KsRewardAd.KsRewardLoadListener listener) {
        this.loadListener = listener;
    }

    @Override
    public final void run() {
        // A missing listener only skips onSuccess; the video is still shown and the play is still
        // reported.
        if (loadListener.outer.listener != null) {
            loadListener.outer.listener.onSuccess();
        }
        loadListener.outer.showVideo();
        loadListener.outer.reportPlay();
    }
}
