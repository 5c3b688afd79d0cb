/*
 * Decides, on a worker thread started by RefreshRunnable, whether a timed banner refresh should
 * load now. It scans the running app processes for the one named after the activity's package. For
 * that process it sends message 1 to the owner's RefreshHandler when it is foreground or visible,
 * and 0 otherwise; any exception sends -1. RefreshHandler reloads on 1 and reschedules on 0 or -1,
 * so the result reaches the handler's thread as a message. If no process matches, no message is
 * sent and the refresh chain stops.
 */
package com.calvoria.ij.banner;

import android.app.ActivityManager;
import android.content.Context;

import com.calvoria.ad.util.AdLogger;

import java.util.List;

final class ProcessCheckRunnable implements Runnable {
    private RefreshRunnable refreshRunnable;

    ProcessCheckRunnable(RefreshRunnable refreshRunnable) {
        this.refreshRunnable = refreshRunnable;
    }

    @Override
    public final void run() {
        try {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) this.refreshRunnable.owner.activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcesses) {
                if (appProcessInfo.processName.equals(this.refreshRunnable.owner.activity.getPackageName())) {
                    String logMessage;
                    // Any importance other than FOREGROUND or VISIBLE counts as background, so the
                    // banner waits one more interval instead of loading.
                    if (appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        this.refreshRunnable.owner.refreshHandler.sendEmptyMessage(0);
                        logMessage = "loop banner BACKGROUND";
                    } else {
                        this.refreshRunnable.owner.refreshHandler.sendEmptyMessage(1);
                        logMessage = "loop banner FOREGROUND";
                    }
                    AdLogger.logDebug("ad", logMessage);
                    // Returning after the first match means one message per check.
                    return;
                }
            }
        } catch (Exception ee) {
            this.refreshRunnable.owner.refreshHandler.sendEmptyMessage(-1);
            AdLogger.logDebug("ad", "loop banner err:" + ee);
        }
    }
}
