// Stand-in for the GDT ad SDK, written from how this project calls it; not the SDK's code.
package com.qq.e.ads.banner2;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The project only releases such a banner (it never makes one here).
 */
public class UnifiedBannerView extends FrameLayout {
    public UnifiedBannerView(Context context) {
        super(context);
    }

    /**
     * An empty body here; in the GDT SDK this sets the refresh interval.
     */
    public void setRefresh(int refresh) {
    }

    public void destroy() {
        removeAllViews();
    }
}
