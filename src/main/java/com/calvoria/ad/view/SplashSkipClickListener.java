package com.calvoria.ad.view;

import android.view.View;

/**
 * Skip control of a splash: ends the countdown at once and dismisses the splash, as the
 * countdown's last tick does.
 */
final class SplashSkipClickListener implements View.OnClickListener {

	private AdNativeSplash splash;

	SplashSkipClickListener(AdNativeSplash splashView) {
		this.splash = splashView;
	}

	@Override
	public final void onClick(View v) {
		// The countdown is ended before onDismissed, matching what the countdown's last tick does.
		splash.setFinished(true);
		// If no listener is set, only the countdown ends.
		if (splash.listener != null) {
			splash.listener.onDismissed();
		}
	}
}
