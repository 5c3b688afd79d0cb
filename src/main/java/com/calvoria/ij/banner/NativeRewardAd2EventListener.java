/*
 * Handles event callbacks of the GDT native unified ad held by NativeRewardAd2, which it reaches
 * through the load listener's outer field. Clicks are logged and reported under the codes 1 and 4,
 * while errors and exposures are ignored. A status change logs a label for the app's download
 * state. It then broadcasts an Intent whose action is the owner's adKey and which carries the app
 * status as the appstatus extra.
 */
package com.calvoria.ij.banner;

import android.content.Intent;

import com.calvoria.ad.util.AdLogger;
import com.calvoria.ad.util.AdReporter;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

final class NativeRewardAd2EventListener implements NativeADEventListener {
    private NativeRewardAd2.NativeRewardLoadListener holder;

    NativeRewardAd2EventListener(NativeRewardAd2.NativeRewardLoadListener loadListener) {
        this.holder = loadListener;
    }

    @Override
    public final void onADClicked() {
        AdLogger.logInfo("ad", "广告点击");
        if (this.holder.outer.isReport) {
            AdReporter.reportClick(this.holder.outer.activity, 1, 4, this.holder.outer.adId);
        }
    }

    @Override
    public final void onADError(AdError adError) {
    }

    @Override
    public final void onADExposed() {
    }

    @Override
    public final void onADStatusChanged() {
        String label;
        // The label is built and logged for every ad except an app ad with status 4; the broadcast
        // below runs in all cases.
        if (!this.holder.outer.adData.isAppAd() || this.holder.outer.adData.getAppStatus() != 4) {
            NativeUnifiedADData nativeUnifiedADData = this.holder.outer.adData;
            if (nativeUnifiedADData == null) {
                label = "……";
            } else if (nativeUnifiedADData.isAppAd()) {
                // App statuses 0, 1, 2, 8 and 16 each map to their own label; any other status
                // shares the fallback label used for non-app ads.
                int appStatus = nativeUnifiedADData.getAppStatus();
                if (appStatus == 0) {
                    label = "点击下载";
                } else if (appStatus == 1) {
                    label = "点击启动";
                } else if (appStatus == 2) {
                    label = "点击更新";
                } else {
                    if (appStatus == 4) {
                        // Progress is appended as a percentage only when it is above zero.
                        if (nativeUnifiedADData.getProgress() > 0) {
                            label = "下载中" + nativeUnifiedADData.getProgress() + "%";
                        } else {
                            label = "下载中";
                        }
                    } else if (appStatus == 8) {
                        label = "下载完成";
                    } else if (appStatus == 16) {
                        label = "下载失败,点击重试";
                    } else {
                        label = "查看详情";
                    }
                }
            } else {
                label = "查看详情";
            }
            AdLogger.logDebug("ad", label);
        }
        // Receivers registered for the adKey action get the raw status code; nothing is sent when
        // the activity is null.
        Intent intent = new Intent();
        intent.putExtra("appstatus", this.holder.outer.adData.getAppStatus());
        intent.setAction(this.holder.outer.adKey);
        if (this.holder.outer.activity != null) {
            this.holder.outer.activity.sendBroadcast(intent);
        }
    }
}
