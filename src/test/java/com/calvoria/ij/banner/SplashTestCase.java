package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvoria.ads.select.AdSlotConfig;

import org.junit.Before;

import java.time.Duration;
import java.util.function.Function;

/** A splash form's slot, a hidden skip view, and what a shown splash does. */
public abstract class SplashTestCase extends FormTestCase {
    TextView skip;

    @Before
    public void setUpSkip() {
        skip = new TextView(activity);
        skip.setText("跳过");
        // Starts hidden, so a form that ends by the skip view must show it; assertSplashActs
        // checks this when bySkip.
        skip.setVisibility(View.GONE);
    }

    static AdSlotConfig slot(int platform, String adId) throws Exception {
        // The splash slot for 1 and "home", from a selector holding just the given platform and ad
        // id.
        return selector(1, platform, adId, -1).getSplashPlatform(1, "home");
    }

    /** The form shows its splash in the container; a click on it, then the skip view or the countdown, reach the listener. */
    void assertSplashActs(Form form, Function<View, View> clickView, boolean bySkip) throws Exception {
        form.make();
        idle();
        assertEquals("success", String.join(",", heard));
        assertEquals(1, container.getChildCount());
        clickView.apply(container.getChildAt(0)).performClick();
        if (bySkip) {
            assertEquals(View.VISIBLE, skip.getVisibility());
            skip.performClick();
        } else {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        }
        assertEquals("success,click,dismiss", String.join(",", heard));
    }
}
