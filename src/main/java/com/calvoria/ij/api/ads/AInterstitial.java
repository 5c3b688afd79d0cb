/*
 * Holds the activity, source config, listener, target, flags and an optional container. Subclasses
 * supply loading, two ways of showing (show and showAsPopupWindow) and closeAd.
 */
package com.calvoria.ij.api.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADListener;

/**
 * An interstitial form.
 */
public abstract class AInterstitial {
    public Activity activity;
    public AdSlotConfig slot;
    public ADListener listener;
    public String target;
    public boolean autoShow;
    public boolean isReport;
    public ViewGroup container;

    public abstract void loadAd();

    public abstract void show();

    public abstract void showAsPopupWindow();

    public abstract void closeAd();
}
