/*
 * The public fields hold what a subclass's loadAd overloads and showAd work from: the activity,
 * source config, listener, target and flags. showAd returns a boolean.
 */
package com.calvoria.ij.api.ads;

import android.app.Activity;

import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADVideoListener;

/**
 * A full-screen video form.
 */
public abstract class AFullScreenVideo {
    public Activity activity;
    public AdSlotConfig slot;
    public ADVideoListener listener;
    public String target;
    public boolean autoShow;
    public boolean isReport;

    public abstract void loadAd();

    public abstract void loadAd(boolean autoShow);

    public abstract boolean showAd();
}
