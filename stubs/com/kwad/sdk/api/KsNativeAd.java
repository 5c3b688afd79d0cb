// Stand-in for the Kuaishou (KS) ad SDK, written from how this project calls it.
package com.kwad.sdk.api;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * A single-image native ad (material type 2) whose texts and image URL come from its posId and
 * its place in the answer.
 */
public class KsNativeAd {
    private final long posId;
    private final int index;

    KsNativeAd(long posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public int getMaterialType() {
        return 2;
    }

    public String getAppName() {
        return "KS ad " + posId + " #" + index;
    }

    public String getAdDescription() {
        return "Description of KS ad " + posId + " #" + index;
    }

    public List<KsImage> getImageList() {
        return Collections.singletonList(new KsImage("https://ks.example/" + posId + "/" + index + ".jpg"));
    }

    /** A click on any of clickViews calls onAdClicked; onAdShow follows once container is shown. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        container.post(() -> listener.onAdShow(this));
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);
    }
}
