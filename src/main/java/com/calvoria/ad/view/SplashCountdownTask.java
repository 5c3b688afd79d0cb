/*
 * One-second tick of the splash countdown: unless already finished, it decrements the count, then
 * at zero marks the splash finished and reports dismissal, or shows the new count and reschedules
 * itself.
 */
package com.calvoria.ad.view;

  final class SplashCountdownTask implements Runnable {

	private AdNativeSplash splash;

	SplashCountdownTask(AdNativeSplash splashView) {
		this.splash = splashView;
	}

	@Override
	public final void run() {
		if (splash.finished) {
			return;
		}
		splash.countDown--;
		if (splash.countDown <= 0) {
			splash.setFinished(true);
			if (splash.listener != null) {
				splash.listener.onDismissed();
			}
		} else {
			splash.setCountDown(splash.countDown);
			if (splash.handler != null) {
				splash.handler.postDelayed(splash.countDownTask, 1000);
			}
		}
	}
}
