package com.calvoria.ij.api.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADSplashListener;

/**
 * A splash form: it loads its ad from the constructor and shows it in adContainer.
 */
public abstract class ASplash {
    public Activity activity;
    public AdSlotConfig slot;
    public ADSplashListener listener;
    public String target;
    /**
     * This class declares no load or show methods; a splash starts from its constructor.
     */
    public boolean isReport;
    public ViewGroup adContainer;
    public View skipContainer;
    public boolean isStretch;
}
