/*
 * Runs the shared banner checks on BannerHost with a platform 5 source. It also checks that a
 * timed refresh survives a tick taken while the app's process is in the background, and which
 * errors reach the listener. runAt sets the process importance that the refresh tick reads through
 * the ActivityManager shadow.
 */
package com.calvoria.ij.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;

public class BannerHostTest extends BannerTestCase {
    @Test
    public void showsClicksRefreshesAndCloses() throws Exception {
        // The expected report names platform 5 and ad type 10, and the clicked view is the shown
        // banner itself.
        BannerHost banner = new BannerHost(activity, container, true, "home", listener, slot(5, "4000001"));
        assertBannerActs(banner, "platform=5 adType=10 adId=4000001", v -> v);
    }

    /** Puts the app's process at the given importance, as the refresh tick's check finds it. */
    void runAt(int importance) {
        // The process is named after the package, so the tick's check finds this app.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void theRefreshOutlastsATickInTheBackground() throws Exception {
        BannerHost banner = new BannerHost(activity, container, true, "home", listener, slot(5, "4000001"));
        assertEquals("success", heard(0));
        banner.setRefresh(30);
        runAt(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // The log is cleared so that the wait below sees only logs from this tick.
        ShadowLog.clear();
        heard(30000);
        // The check runs off the main thread, so real time passes in 10 ms steps, up to 10 s,
        // until the tick logs that it found the app in the background.
        for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("ad").stream().noneMatch(log -> log.msg.equals("loop banner BACKGROUND")); i++) {
            Thread.sleep(10);
        }
        // back in the foreground, a later tick loads again
        runAt(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Each step advances the main looper by one second, so the next 30 s tick comes within the
        // 200 steps; the success shows that the background tick did not drop the refresh.
        for (int i = 0; i < 200 && heard.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("success", heard(0));
    }

    @Test
    public void mistakesReachTheListener() throws Exception {
        // 12345 names no view in the activity, a destroyed activity is refused, and ad id 0 gets
        // no native ad; errorOf swallows any exception and returns only what the listener heard.
        assertEquals("error 广告位置容器不能为null", errorOf(() -> new BannerHost(activity, 12345, true, "home", listener, slot(5, "4000001"))));
        assertEquals("error Activity is not running", errorOf(() -> new BannerHost(stoppedActivity(), container, true, "home", listener, slot(5, "4000001"))));
        assertEquals("error 没有取到原生自渲染", errorOf(() -> new BannerHost(activity, container, true, "home", listener, slot(5, "0"))));
    }
}
