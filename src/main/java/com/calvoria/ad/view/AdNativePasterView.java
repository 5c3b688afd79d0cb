/*
 * Gives paster-style native ad views a shared abstract base: subclasses implement show, hide,
 * loadAd and the image and layout setters, and use the fields kept here. It holds the ad data, an
 * AQuery, countdown and close text views, a listener, a position and end time, and a Handler with
 * one countdown Runnable that cancelCountdown removes. It also supplies dp-to-pixel conversion, id
 * lookup by name through ResourceHelper, and two background drawables.
 */
package com.calvoria.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.listener.ADNativeMediaPasterListener;
import com.calvoria.ad.util.ResourceHelper;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public abstract class AdNativePasterView extends FrameLayout {

    public NativeAdContainer adContainer;

    protected boolean pausedByShow;

    protected boolean visible;

    protected NativeUnifiedADData adData;    // 广告数据对象
    protected AQuery query;


    public TextView countdownText, closeButton;

    protected int closeDelaySeconds;
    private static final String TIME_FORMAT = "倒计时:%s ";
    /**
     * Created with the view, so it posts to the looper of the thread that constructs this view.
     */
    protected final Handler handler = new Handler();

    public AdNativePasterView(Context context) {
        super(context);
    }

    public AdNativePasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdNativePasterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdNativePasterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    protected final int getResourceId(String name) throws Exception {
        return ResourceHelper.getInstance(getContext()).getId(name);
    }

    public abstract void show();
    public abstract void loadAd(NativeUnifiedADData ad, boolean autoPlay, boolean muted, List<View> views, ADNativeMediaPasterListener eventListener);
    public abstract void hide();

    public abstract void setDelayShowClosed(int delay);
    protected long currentPosition;
    protected long endTime;

    protected ADNativeMediaPasterListener listener;

    /**
     * Built with this view; cancelCountdown removes any pending post of it from handler, and the
     * null check covers a subclass clearing the field.
     */
    protected Runnable countdownTask = new PasterCountdownRunnable(this);

    /*** 取消倒计时定时任务.*/
    protected final void cancelCountdown() {
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }
    }

    /**
     * A new oval on every call, so views never share one drawable's state.
     */
    protected GradientDrawable getDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor("#A0888888"));
        drawable.setCornerRadius(dpToPx(getContext(), 14));
        return drawable;
    }
    /**
     * A 45 dp radius makes the short ends fully round on any view up to 90 dp tall, giving a pill
     * shape.
     */
    protected GradientDrawable getRoundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor("#80000000"));
        drawable.setCornerRadius(dpToPx(getContext(), 45));
        return drawable;
    }

    private String label;

    public abstract void setBigImage(String url);
    public abstract void setMediaViewLayoutParams(int orientation);

    public abstract void setMediaImage(String url);

    public abstract void setImages(List<String> images);
}
