package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvoria.ads.select.AdSelector;
import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADError;
import com.calvoria.ij.api.ADSplashListener;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** A running activity showing a container, a hidden skip view, the app id settings, and a listener that notes what it hears. */
@RunWith(RobolectricTestRunner.class)
public abstract class SplashTestCase {
    Activity activity;
    FrameLayout container;
    TextView skip;
    int ticks;
    final List<String> heard = new ArrayList<>();
    final ADSplashListener listener = new ADSplashListener() {
        public void onSuccess() { heard.add("success"); }
        public void onError(ADError error) { heard.add("error " + error.getErrorMsg()); }
        public void onClicked() { heard.add("click"); }
        public void onDismissed() { heard.add("dismiss"); }
        public void onTick(long tick) { ticks++; }
    };

    interface Form {
        void make() throws Exception;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        skip = new TextView(activity);
        skip.setText("跳过");
        skip.setVisibility(View.GONE);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("APPID1", "5000001").putBoolean("isRt", true).apply();
    }

    static AdSlotConfig slot(int platform, String adId) throws Exception {
        return new AdSelector(new JSONArray("[{\"AdType\": 1, \"Data\": {\"splash\": [{\"Platform\": " + platform + ", \"AdId\": \""
                + adId + "\", \"AppId\": \"\", \"Weight\": 1, \"ShowClose\": 1, \"Orientation\": -1}]}}]")).getSplashPlatform(1, "splash");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the listener heard from making a form that fails, with or without an exception. */
    String errorOf(Form form) {
        heard.clear();
        try {
            form.make();
        } catch (Exception ignored) {
        }
        idle();
        return String.join(",", heard);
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
