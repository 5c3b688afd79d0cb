/*
 * Receives the SDK's interaction callbacks for a native ad and acts only on clicks, reading state
 * it shares with its NativeInterstitialAd owner: it shows a wait toast for a download ad that is
 * mid-download, then sends a click report when reporting is on.
 */
package com.calvoria.ij.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

final class AdInteractionCallback implements TTNativeAd.AdInteractionListener {

    private NativeInterstitialAd owner;

    AdInteractionCallback(NativeInterstitialAd nativeInterstitialAd) {
        owner = nativeInterstitialAd;
    }

    @Override
    public final void onAdShow(TTNativeAd bindView) {
    }

    @Override
    public final void onAdCreativeClick(View view, TTNativeAd ad) {
    }

    @Override
    public final void onAdClicked(View view, TTNativeAd ad) {
        if (ad != null) {
            // downloading is set and cleared by the owner's DownloadListener.
            if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD && owner.downloading) {
                DensityUtil.showToast(owner.activity, "正在努力下载，请稍候");
            }

            if (owner.isReport)
                AdReporter.reportClick(owner.activity, 2, 12, owner.codeId);
        }
    }
}
