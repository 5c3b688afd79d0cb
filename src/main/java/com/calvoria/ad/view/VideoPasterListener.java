/*
 * Forwards paster video playback events to the activity's reward listener, guarding each call with
 * a null check. Completion reports both video complete and reward, then marks the video ended.
 * Start also schedules a hidden ad layout to appear three seconds later. Close, stop and success
 * are ignored.
 */
package com.calvoria.ad.view;

import android.os.Handler;
import android.view.View;

import com.calvoria.ij.api.ADError;
import com.calvoria.ij.listener.ADNativeMediaPasterListener;

  final class VideoPasterListener implements ADNativeMediaPasterListener {

	final AdVideoActivity activity;

	VideoPasterListener(AdVideoActivity videoActivity) {
		this.activity = videoActivity;
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onError(ADError error) {
		if (activity.rewardListener != null) {
			activity.rewardListener.onError(error);
		}
	}

	@Override
	public final void onPlayComplete() {
		if (activity.rewardListener != null) {
			activity.rewardListener.onVideoComplete();
		}
		if (activity.rewardListener != null) {
			activity.rewardListener.onReward();
		}
		activity.setVideoEnded(true);
	}

	@Override
	public final void onPlayError(ADError error) {
		if (activity.rewardListener != null) {
			activity.rewardListener.onError(error);
		}
	}

	@Override
	public final void onPlayStart() {
		if (activity.rewardListener != null) {
			activity.rewardListener.onVideoStart();
		}
		if (activity.adLayout != null) {
			if (activity.adLayout.getVisibility() != View.VISIBLE) {
				// new Handler() binds to the calling thread's looper, so onPlayStart must arrive
				// on a thread that has one.
				new Handler().postDelayed(new AdLayoutShowTask(this), 3000);
			}
		}
	}

	@Override
	public final void onPlayStop() {
	}

	@Override
	public final void onSuccess() {
	}
}
