// Stand-in for the GDT ad SDK, written from how this project calls it; not the SDK's code.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;

import java.util.Arrays;
import java.util.List;

/**
 * One native ad of a load, its texts and image urls made from the posId and its number in the
 * load. Ad n has pattern type (n - 1) % 4 + 1, so a load's first ad has two images and two texts,
 * its second is a video. A video plays for VIDEO_DURATION ms of the main looper's clock.
 */
public class NativeUnifiedADData {
    private static final int VIDEO_DURATION = 15000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String posId;
    private final int number;
    private NativeADEventListener eventListener;
    private NativeADMediaListener mediaListener;
    private boolean muted = true;
    private boolean paused;
    /**
     * The ms played before the current run, and the elapsedRealtime when that run began (-1 when
     * the video is not playing).
     */
    private long played;
    private long playingSince = -1;
    private final Runnable completion = () -> {
        played = VIDEO_DURATION;
        playingSince = -1;
        mediaListener.onVideoCompleted();
    };

    NativeUnifiedADData(String posId, int number) {
        this.posId = posId;
        this.number = number;
    }

    public String getTitle() {
        return "title " + posId + " " + number;
    }

    public String getDesc() {
        return "desc " + posId + " " + number;
    }

    public String getImgUrl() {
        return url("img.png");
    }

    public String getIconUrl() {
        return url("icon.png");
    }

    public List<String> getImgList() {
        return Arrays.asList(url("img1.png"), url("img2.png"), url("img3.png"));
    }

    private String url(String name) {
        return "https://example.com/gdt/" + posId + "/" + number + "/" + name;
    }

    public int getAdPatternType() {
        return (number - 1) % 4 + 1;
    }

    /**
     * The video ads are ads for an app, the others for a page.
     */
    public boolean isAppAd() {
        return getAdPatternType() == AdPatternType.NATIVE_VIDEO;
    }

    /**
     * Always 0 here, whatever the download; in the GDT SDK these follow the app ad's install and
     * download state.
     */
    public int getAppStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    /**
     * A click on one of clickViews calls onADClicked; onADExposed follows on the main looper.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params,
                             List<View> clickViews) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (eventListener != null) {
                    eventListener.onADClicked();
                }
            });
        }
        main.post(() -> {
            if (eventListener != null) {
                eventListener.onADExposed();
            }
        });
    }

    /**
     * Plays the video through listener at once, as the autoplay the project asks for.
     */
    public void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener) {
        mediaListener = listener;
        startVideo();
    }

    public int getVideoDuration() {
        return getAdPatternType() == AdPatternType.NATIVE_VIDEO ? VIDEO_DURATION : 0;
    }

    public int getVideoCurrentPosition() {
        return (int) (playingSince < 0 ? played : played + SystemClock.elapsedRealtime() - playingSince);
    }

    /**
     * Plays from the start on the main looper (loaded, ready, start, then completed when the video's
     * time has passed); nothing without a bound media view or while it plays.
     */
    public void startVideo() {
        main.post(() -> {
            if (mediaListener != null && playingSince < 0) {
                played = 0;
                paused = false;
                mediaListener.onVideoLoaded(VIDEO_DURATION);
                mediaListener.onVideoReady();
                play();
                mediaListener.onVideoStart();
            }
        });
    }

    public void pauseVideo() {
        if (playingSince >= 0) {
            main.removeCallbacks(completion);
            played += SystemClock.elapsedRealtime() - playingSince;
            playingSince = -1;
            paused = true;
            mediaListener.onVideoPause();
        }
    }

    public void resumeVideo() {
        if (paused) {
            paused = false;
            play();
            mediaListener.onVideoResume();
        }
    }

    private void play() {
        playingSince = SystemClock.elapsedRealtime();
        main.postDelayed(completion, VIDEO_DURATION - played);
    }

    /**
     * Only records the value here and mutes nothing, while the GDT SDK mutes or unmutes the ad's
     * video.
     */
    public void setVideoMute(boolean mute) {
        muted = mute;
    }

    public void destroy() {
        main.removeCallbacksAndMessages(null);
        playingSince = -1;
        paused = false;
        eventListener = null;
        mediaListener = null;
    }
}
