/*
 * Handles clicks on the registered banner view. When a download ad is clicked while a download is
 * already running, it shows a wait toast. Any click on a non-null ad is reported when reporting is
 * on. It reads banner state through the LoadListener it was created with, and ignores creative
 * clicks and show events.
 */
package com.calvoria.ij.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

final class TTBanner2InteractionListener implements TTNativeAd.AdInteractionListener {
    private TTBanner2.LoadListener owner;

    TTBanner2InteractionListener(TTBanner2.LoadListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdClicked(View view, TTNativeAd ad) {
        if (ad != null) {
            if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                if (this.owner.outer.downloading) {
                    DensityUtil.showToast(this.owner.outer.activity, "正在努力下载，请稍候");
                }
            }
            if (this.owner.outer.isReport) {
                AdReporter.reportClick(this.owner.outer.activity, 2, 10, this.owner.outer.codeId);
            }
        }
    }

    @Override
    public final void onAdCreativeClick(View view, TTNativeAd ad) {}

    @Override
    public final void onAdShow(TTNativeAd ad) {}
}
