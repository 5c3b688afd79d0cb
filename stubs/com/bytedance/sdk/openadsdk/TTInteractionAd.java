// Stand-in for the TT ad SDK, written from how this project calls it; not the SDK's code.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** An interstitial, shown by the SDK in its own dialog. */
public interface TTInteractionAd {
    int getInteractionType();

    void setAdInteractionListener(AdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    void showInteractionAd(Activity activity);

    interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }
}
