/*
 * Handles callbacks for one rendered express ad. On render success it wraps the ad view in a
 * FrameLayout, adds a close button when the owner allows closing, and appends the banner, sized by
 * buildLayoutParams, to the owner's vertical holder or to its container when no holder is given.
 * Clicks send a click report and, for a download ad already downloading, a wait toast.
 */
package com.calvoria.ij.banner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.calvoria.ad.util.AdReporter;

import common.DensityUtil;

final class NativeCustomTTInteractionListener implements TTNativeExpressAd.AdInteractionListener {

    private TTNativeExpressAd ad;
    private NativeCustomTT outer;
    private LinearLayout layout;

    NativeCustomTTInteractionListener(NativeCustomTT outer, TTNativeExpressAd ad, LinearLayout lay) {
        this.outer = outer;
        this.ad = ad;
        this.layout = lay;
    }

    /**
     * Reads the owner's shared downloading flag, which the owner's download listener maintains.
     */
    public final void onAdClicked(View view, int type) {
        if (ad != null) {
            if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                if (outer.downloading)
                    DensityUtil.showToast(outer.activity, "正在努力下载，请稍候");
            }
            if (outer.isReport) {
                AdReporter.reportClick(outer.activity, 2, 13, outer.codeId);
            }
        }
    }

    public final void onAdShow(View view, int type) {
    }

    public final void onRenderFail(View view, String msg, int errorCode) {
    }

    /**
     * The view fills its banner, and the close button is added after it so it draws on top.
     */
    public final void onRenderSuccess(View view, float width, float height) {
        FrameLayout banner = new FrameLayout(outer.activity);
        banner.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (outer.canClosed) {
            TextView closeBtn = outer.createCloseButton(banner);
            closeBtn.setOnClickListener(outer.new CloseClickListener(banner, ad));
        }
        ViewGroup.LayoutParams params = outer.buildLayoutParams();
        if (layout == null) {
            outer.container.addView(banner, params);
        } else {
            layout.addView(banner, params);
        }
        view.setBackgroundResource(android.R.color.white);

    }

    @Override
    public void onAdDismiss() {

    }
}
