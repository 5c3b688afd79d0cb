/*
 * The liveness check runs on whatever thread runs this task, while the ActivityManager query runs
 * on a new thread each time. That query thread reaches BannerHost only by sending a message to
 * owner.handler, and the handler decides what 1, 0 and -1 lead to.
 */
package com.calvoria.ij.banner;

import android.app.ActivityManager;
import android.content.Context;

import com.calvoria.ad.util.AdLogger;

import java.util.List;

/**
 * BannerHost's refresh tick: while the activity lives, a new thread checks whether this app's
 * process is foreground or visible and posts 1, else 0, or -1 on any exception, to handler.
 */
final class ActivityCheckTask implements Runnable {
    final BannerHost owner;

    ActivityCheckTask(BannerHost owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        boolean destroy = owner.activity == null || owner.activity.isFinishing() || owner.activity.isDestroyed();
        // When loadManager is null or the activity is gone, no thread starts and the handler gets
        // no message for this tick.
        if (owner.loadManager != null && !destroy) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkProcess();
                }
            }).start();
        }
    }

    private void checkProcess() {
        try {
            // Only the process named exactly after the package matches, so a secondary process
            // such as "<package>:remote" is not counted.
            List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) owner.activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            // If no process matches, the loop ends without sending anything, so the handler
            // receives no message at all.
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcesses) {
                if (appProcessInfo.processName.equals(owner.activity.getPackageName())) {
                    boolean shown = appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                    owner.handler.sendEmptyMessage(shown ? 1 : 0);
                    AdLogger.logDebug("ad", shown ? "loop banner FOREGROUND" : "loop banner BACKGROUND");
                    return;
                }
            }
        } catch (Exception ee) {
            // Any failure lands here as -1, including a null list from getRunningAppProcesses,
            // which makes the for loop throw.
            owner.handler.sendEmptyMessage(-1);
            AdLogger.logDebug("ad", "loop banner err:" + ee);
        }
    }
}
