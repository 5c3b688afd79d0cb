/*
 * Restarts the splash countdown by cancelling any pending countdown tick on the splash handler,
 * then scheduling one a second later.
 */
package com.calvoria.ad.view;

  final class SplashCountdownStarter implements Runnable {

	private AdNativeSplash splash;

	SplashCountdownStarter(AdNativeSplash splashView) {
		this.splash = splashView;
	}

	@Override
	public final void run() {
		splash.handler.removeCallbacks(splash.countDownTask);
		splash.handler.postDelayed(splash.countDownTask, 1000);
	}
}
