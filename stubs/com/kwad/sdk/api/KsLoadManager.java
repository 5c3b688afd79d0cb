// Stand-in for the Kuaishou (KS) ad SDK, written from how this project calls it.
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers each load on the main looper: an id of 0 or less gets onError(40001), no fill gets
 * onError(20001), else as many ads as the scene asks for.
 */
public class KsLoadManager {
    static final int NO_AD = 20001;
    static final int BAD_ID = 40001;

    KsLoadManager() {
    }

    private static int errorCode(KsScene scene) {
        return scene.posId <= 0 ? BAD_ID : KsAdSDK.noFill ? NO_AD : 0;
    }

    private static String errorMessage(int code, KsScene scene) {
        return code == NO_AD ? "no ad for posId " + scene.posId : "invalid posId " + scene.posId;
    }

    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int code = errorCode(scene);
            if (code != 0) {
                listener.onError(code, errorMessage(code, scene));
                return;
            }
            List<KsNativeAd> ads = new ArrayList<>();
            for (int i = 1; i <= scene.adNum; i++) {
                ads.add(new KsNativeAd(scene.posId, i));
            }
            listener.onNativeAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int code = errorCode(scene);
            if (code != 0) {
                listener.onError(code, errorMessage(code, scene));
                return;
            }
            List<KsRewardVideoAd> ads = new ArrayList<>();
            for (int i = 0; i < scene.adNum; i++) {
                ads.add(new KsRewardVideoAd());
            }
            listener.onRewardVideoAdLoad(ads);
        });
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int code = errorCode(scene);
            if (code != 0) {
                listener.onError(code, errorMessage(code, scene));
                return;
            }
            List<KsFullScreenVideoAd> ads = new ArrayList<>();
            for (int i = 0; i < scene.adNum; i++) {
                ads.add(new KsFullScreenVideoAd());
            }
            listener.onFullScreenVideoAdLoad(ads);
        });
    }

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }
}
