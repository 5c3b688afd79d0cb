/*
 * Runs on its own thread and looks up the app process whose name equals the package name. It
 * reports the result to the owner's refreshHandler as message 1 if that process is foreground or
 * visible, and as 0 otherwise. If the lookup throws, it sends -1.
 */
package com.calvoria.ij.banner;

import android.app.ActivityManager;
import android.content.Context;

import com.calvoria.ad.util.AdLogger;

import java.util.Iterator;

final class ForegroundCheckTask implements Runnable {

    private BannerRefreshTask refreshTask;

    ForegroundCheckTask(BannerRefreshTask refreshTask) {
        this.refreshTask = refreshTask;
    }

    @Override
    public final void run() {
        try {
            ActivityManager activityManager = (ActivityManager) this.refreshTask.owner.activity.getSystemService(Context.ACTIVITY_SERVICE);
            Iterator<ActivityManager.RunningAppProcessInfo> it = activityManager.getRunningAppProcesses().iterator();
            while (it.hasNext()) {
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = it.next();
                // Only the first process whose name matches counts. If none matches, no message is
                // sent.
                if (runningAppProcessInfo.processName.equals(this.refreshTask.owner.activity.getPackageName())) {
                    // Any other importance level, such as cached or service, is treated as
                    // background.
                    if (runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        this.refreshTask.owner.refreshHandler.sendEmptyMessage(0);
                        AdLogger.logDebug("ad", "loop banner BACKGROUND");
                    } else {
                        this.refreshTask.owner.refreshHandler.sendEmptyMessage(1);
                        AdLogger.logDebug("ad", "loop banner FOREGROUND");
                    }
                    break;
                }
            }
        } catch (Exception error) {
            this.refreshTask.owner.refreshHandler.sendEmptyMessage(-1);
            AdLogger.logDebug("ad", "loop banner err:" + error);
        }
    }
}
