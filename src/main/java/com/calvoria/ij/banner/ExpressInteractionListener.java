/*
 * Every callback reads and writes TtBannerAd's public fields through outer, which is taken from
 * the ExpressAdListener at construction. Clicks are reported as platform 2, report type 3 with the
 * form's codeId, and only when isReport is set. A failed render is only logged, so the current
 * banner and any pending refresh stay as they were.
 */
package com.calvoria.ij.banner;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.calvoria.ad.view.AdNativeBanner;

/**
 * Render and click callbacks of TtBannerAd's express ad. A rendered view is placed in an
 * AdNativeBanner, whose close button and setters TtBannerAd already drives, inside bannerContainer.
 */
final class ExpressInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
    private TtBannerAd outer;

    ExpressInteractionListener(TtBannerAd.ExpressAdListener owner) {
        this.outer = owner.outer;
    }

    @Override
    public final void onAdClicked(View view, int type) {
        if (outer.isReport)
            AdReporter.reportClick(outer.activity, 2, 3, outer.codeId);
    }

    @Override
    public final void onAdShow(View view, int type) {
    }

    @Override
    public final void onRenderFail(View view, String msg, int code) {
        AdLogger.logError("ad", "banner render fail", new Exception(code + msg));
    }

    /**
     * The rendered view goes under the banner's close button. The next refresh is timed from here.
     */
    @Override
    public final void onRenderSuccess(View view, float width, float height) {
        // Clearing first leaves exactly one banner in the container after each refresh.
        outer.bannerContainer.removeAllViews();
        AdNativeBanner banner = new AdNativeBanner(outer.activity);
        banner.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        banner.closeButton.setVisibility(outer.showClose ? View.VISIBLE : View.GONE);
        banner.closeButton.setOnClickListener(outer.new CloseClickListener(banner));
        outer.bannerView = banner;
        // A malformed defaultBgColor makes parseColor throw; the empty catch leaves the background
        // unset instead of aborting the render.
        try {
            banner.setBackgroundColor(Color.parseColor(outer.defaultBgColor));
        } catch (Exception e) {
        }
        // The width fills the container and the height is defaultHeight.
        outer.bannerContainer.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, outer.defaultHeight));
        // Removing any pending refreshTask before posting keeps renders from stacking refreshes;
        // for example, a refresh of 30 posts the next load 30000 ms from now.
        outer.refreshHandler.removeCallbacks(outer.refreshTask);
        if (outer.refresh > 0)
            outer.refreshHandler.postDelayed(outer.refreshTask, outer.refresh * 1000);
        // With autoShow off, the banner is built and in place, but calling setVisible is left to
        // the caller.
        if (outer.autoShow)
            outer.setVisible(true);
    }
}
