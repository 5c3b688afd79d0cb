package common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Size conversions, the activity check and the small string and toast helpers that the ad forms
 * share.
 */
public final class DensityUtil {

    /**
     * Rounds to the nearest pixel, e.g. 50 dp at density 2.75 gives 138 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dp(Context context, float px) {
        // Not rounded: 138 px at density 2.75 gives about 50.18 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * False when the activity is missing, finishing or destroyed.
     */
    public static boolean isActivityRunning(Activity activity) {
        // Activity.isDestroyed needs API level 17 or later.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static void showToast(Context context, String message) {
        // Needs a thread with a Looper, usually the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
