// Stand-in for the TT ad SDK, written from how this project calls it; not the SDK's code.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTRewardVideoAd {
    int getInteractionType();

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    void showRewardVideoAd(Activity activity);

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onSkippedVideo();
    }
}
