/*
 * Receives click callbacks for the cards registered in NativeCustomTT2.onAdsLoaded. A click on a
 * download ad while the owner's downloading flag is set shows a toast, and any click on a non-null
 * ad is reported when reporting is on. Show and creative-click callbacks do nothing.
 */
package com.calvoria.ij.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import common.DensityUtil;
import com.calvoria.ad.util.AdReporter;

final class NativeCustomTT2InteractionListener implements TTNativeAd.AdInteractionListener {
   private NativeCustomTT2 owner;

   NativeCustomTT2InteractionListener(NativeCustomTT2 owner) {
      this.owner = owner;
   }

   @Override
   public final void onAdClicked(View view, TTNativeAd ad) {
      if(ad != null) {
         if(ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD && this.owner.downloading) {
            DensityUtil.showToast(this.owner.activity, "正在努力下载，请稍候");
         }

         if(this.owner.isReport) {
            AdReporter.reportClick(this.owner.activity, 2, 5, this.owner.codeId);
         }
      }

   }

   @Override
   public final void onAdShow(TTNativeAd ad) {
   }

   @Override
   public final void onAdCreativeClick(View view, TTNativeAd ad) {
   }
}
