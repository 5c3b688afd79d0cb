// Stand-in for the GDT ad SDK, written from how this project calls it; not the SDK's code.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.GdtStandIn;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads native ads for one posId; each load answers on the main looper.
 */
public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Answers with count ads, made from posId and their number, or with onNoAD.
     */
    public void loadData(int count) {
        final AdError error = GdtStandIn.refusal(posId);
        final List<NativeUnifiedADData> ads = new ArrayList<>();
        for (int i = 1; error == null && i <= count; i++) {
            ads.add(new NativeUnifiedADData(posId, i));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                listener.onNoAD(error);
            } else {
                listener.onADLoaded(ads);
            }
        });
    }

    // Accepted and not used by the stand-in.
    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    /**
     * Ignored here; the GDT SDK plays video by this policy.
     */
    public void setVideoPlayPolicy(int policy) {
    }

    public void setVideoADContainerRender(int render) {
    }
}
