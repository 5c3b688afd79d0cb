package com.calvoria.ij.banner;

import android.view.View;

import com.calvoria.ad.util.AdReporter;
import com.kwad.sdk.api.KsNativeAd;

/**
 * Click callbacks of the ad BannerHost registers in renderBanner. Shows are reported by setVisible.
 */
final class AdClickListener implements KsNativeAd.AdInteractionListener {
    private BannerHost owner;

    AdClickListener(BannerHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdClicked(View view, KsNativeAd ad) {
        if (this.owner.isReport) {
            // 5 is KS in AdSlotConfig's platform codes; slotId goes out as the ad id.
            AdReporter.reportClick(this.owner.activity, 5, 10, this.owner.slotId);
        }
    }

    @Override
    public final void onAdShow(KsNativeAd ad) {
    }
}
