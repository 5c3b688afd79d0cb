/*
 * Click handler for the video mute control: while ad data is present it flips the activity's muted
 * flag, passes it to the ad data and shows the matching volume icon.
 */
package com.calvoria.ad.view;

import android.view.View;

  final class VideoMuteListener implements View.OnClickListener {

	private AdVideoActivity activity;

	VideoMuteListener(AdVideoActivity videoActivity) {
		this.activity = videoActivity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.adData != null) {
			activity.muted = !activity.muted;
			activity.adData.setVideoMute(activity.muted);
			try {
				activity.muteIcon.setBackgroundResource(
						activity.getDrawableId(activity.muted ? "gdt_ic_volume_off" : "gdt_ic_volume_on"));
				activity.muteIcon.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				// fall back to a text toggle when the icon resource is unavailable
				activity.muteIcon.setVisibility(View.GONE);
				// 关 is shown when muted and 开 when sound is on, matching the two icon names.
				activity.muteText.setText(activity.muted ? "关" : "开");
			}
		}
	}
}
