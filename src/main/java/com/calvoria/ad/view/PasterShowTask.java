package com.calvoria.ad.view;

import android.view.View;

  final class PasterShowTask implements Runnable {

	private VideoPasterListener listener;

	PasterShowTask(VideoPasterListener videoPasterListener) {
		this.listener = videoPasterListener;
	}

	@Override
	public final void run() {
		if (listener.activity.adLayout != null) {
			listener.activity.adLayout.setVisibility(View.VISIBLE);
		}
	}
}
