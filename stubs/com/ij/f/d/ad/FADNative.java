// Stand-in for the house FAD ad SDK (native ads), written from how this project calls it.
package com.ij.f.d.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers each load on the main looper: a blank posId gets onNoAD(4001), else as many ads as
 * asked for.
 */
public class FADNative {
    private final String posId;
    private final FADNativeListener listener;

    public FADNative(Activity activity, String appId, String posId, FADNativeListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd(int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (posId == null || posId.trim().isEmpty()) {
                listener.onNoAD(new FADError(4001, "posId is empty"));
                return;
            }
            List<FADNativeDataRef> refs = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                refs.add(new FADNativeDataRef(posId, i));
            }
            listener.onADLoaded(refs);
        });
    }
}
