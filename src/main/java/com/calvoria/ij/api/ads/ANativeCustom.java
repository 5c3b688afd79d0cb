package com.calvoria.ij.api.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADNativeCustomListener;

/**
 * A native custom form: it loads a number of ads and shows them in container.
 */
public abstract class ANativeCustom {
    public Activity activity;
    public AdSlotConfig slot;
    public ADNativeCustomListener listener;
    public String target;
    public boolean autoShow;
    public boolean isReport;
    public ViewGroup container;
    public int width;
    public int height;
    public int leftMargin;
    public int topMargin;
    public boolean canClosed;
    /**
     * True when the form created container itself and added it to the window.
     */
    public boolean isWindow;
    /**
     * This is the count for the first load, which DelayedInitTask passes to loadAd.
     */
    public int loadCount;

    /**
     * count is how many ads to request; onClose's index counts into the list that loaded.
     */
    public abstract void loadAd(int count);

    public abstract void setVisible(boolean visible);

    public abstract void destroy();
}
