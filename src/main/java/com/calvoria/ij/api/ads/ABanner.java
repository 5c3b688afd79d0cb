package com.calvoria.ij.api.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ads.select.AdSlotConfig;
import com.calvoria.ij.api.ADListener;

/**
 * A banner form: it loads an ad for slot and shows it in bannerContainer.
 */
public abstract class ABanner {
    public Activity activity;
    public AdSlotConfig slot;
    public ADListener listener;
    public String target;
    public boolean autoShow;
    public boolean isReport;
    /**
     * Created by the form itself when isWindow is true.
     */
    public ViewGroup bannerContainer;
    /**
     * The view currently in bannerContainer; each successful render replaces it.
     */
    public View bannerView;
    /**
     * A pixel height, passed as-is to the banner's layout params in bannerContainer.
     */
    public int defaultHeight;
    /**
     * 0 means the screen width.
     */
    public int defaultWidth;
    /**
     * Seconds between reloads; 0 turns refresh off.
     */
    public int refresh;
    public boolean showClose;
    /**
     * True when the form created bannerContainer itself and added it to the window.
     */
    public boolean isWindow;
    // What the render uses until a setter changes it: the banner view's own colours and sizes.
    public String titleColor = "#FFFFFF";
    public String subtitleColor = "#FFFFFF";
    public float titleFontSize = 15;
    public float subtitleFontSize = 13;
    /**
     * Parsed with Color.parseColor; a value it rejects leaves the banner's background unchanged.
     */
    public String defaultBgColor = "#00000000";
    /**
     * A drawable's name.
     */
    public String defaultBgImage = "ad_banner_bg";

    public abstract void loadAd();

    public abstract void removeBanner();

    public abstract void setVisible(boolean visible);

    /**
     * Takes seconds; a render multiplies them by 1000, e.g. 30 gives 30000 ms.
     */
    public abstract void setRefresh(int refresh);

    public abstract void setShowClose(boolean showClose);

    /**
     * Takes a colour string in Color.parseColor form, e.g. "#00000000".
     */
    public abstract void setBackgroupColor(String color);

    public abstract void setTitleColor(String color);

    public abstract void setSubtitleColor(String color);

    public abstract void setTitleFontSize(float size);

    public abstract void setSubtitleFontSize(float size);
}
