// Stand-in for the house FAD ad SDK (splash ads), written from how this project calls it.
package com.ij.sdk.core.ad;

public interface FADSplashLisener {
    void onAdClicked();

    void onAdShow();

    void onAdSkip();

    void onAdTimeOver();

    void onADError(FADError error);

    void onADLoaded();
}
