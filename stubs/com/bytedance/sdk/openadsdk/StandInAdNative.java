// Stand-in for the TT ad SDK, written from how this project calls it; not the SDK's code.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/** The loader behind createAdNative: every load answers on the main looper. */
final class StandInAdNative implements TTAdNative {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    StandInAdNative(Context context) {
        this.context = context;
    }

    /** Answers with the error callback for a blank code id or while no fill is set, else runs load. */
    private void answer(AdSlot slot, BiConsumer<Integer, String> error, Runnable load) {
        boolean noFill = TTAdSdk.noFill;
        handler.post(() -> {
            if (slot.codeId == null || slot.codeId.trim().isEmpty()) {
                error.accept(40000, "code id is blank");
            } else if (noFill) {
                error.accept(20001, "no fill");
            } else {
                load.run();
            }
        });
    }

    /** As many ads as the slot asks for, numbered from 1. */
    private List<StandInAd> ads(AdSlot slot) {
        List<StandInAd> ads = new ArrayList<>();
        for (int n = 1; n <= Math.max(1, slot.adCount); n++) {
            ads.add(new StandInAd(context, slot, n));
        }
        return ads;
    }

    @Override
    public void loadNativeAd(AdSlot slot, NativeAdListener listener) {
        answer(slot, listener::onError, () -> listener.onNativeAdLoad(new ArrayList<TTNativeAd>(ads(slot))));
    }

    @Override
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        answer(slot, listener::onError, () -> listener.onNativeExpressAdLoad(new ArrayList<TTNativeExpressAd>(ads(slot))));
    }

    @Override
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadBannerExpressAd(slot, listener);
    }

    @Override
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        answer(slot, listener::onError, () -> {
            listener.onRewardVideoAdLoad(new StandInAd(context, slot, 1));
            listener.onRewardVideoCached();
        });
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        answer(slot, listener::onError, () -> {
            listener.onFullScreenVideoAdLoad(new StandInAd(context, slot, 1));
            listener.onFullScreenVideoCached();
        });
    }

    @Override
    public void loadInteractionAd(AdSlot slot, InteractionAdListener listener) {
        answer(slot, listener::onError, () -> listener.onInteractionAdLoad(new StandInAd(context, slot, 1)));
    }

    @Override
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        answer(slot, listener::onError, () -> listener.onSplashAdLoad(new StandInAd(context, slot, 1)));
    }
}
