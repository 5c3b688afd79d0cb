/*
 * Runnable posted from the video paster listener that, when it runs, makes the activity's ad
 * layout visible if one exists.
 */
package com.calvoria.ad.view;

import android.view.View;

  final class AdLayoutShowTask implements Runnable {

	private VideoPasterListener listener;

	AdLayoutShowTask(VideoPasterListener videoPasterListener) {
		this.listener = videoPasterListener;
	}

	@Override
	public final void run() {
		if (listener.activity.adLayout != null) {
			listener.activity.adLayout.setVisibility(View.VISIBLE);
		}
	}
}
