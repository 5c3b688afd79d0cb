package com.calvoria.ij.api.ads;

import android.app.Activity;

import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADRewardListener;

import java.util.Date;

/**
 * A reward form that shows a native or full-screen ad.
 */
public abstract class ARewardNative {
    public Activity activity;
    public AdSlotConfig slot;
    public ADRewardListener listener;
    public String target;
    /**
     * Unlike AReward, this class has neither an autoShow field nor a loadAd(boolean).
     */
    public boolean isReport;

    public abstract void loadAd();

    public abstract boolean showAd();

    /**
     * Null when no ad is loaded.
     */
    public abstract Date getExpireTimestamp();
}
