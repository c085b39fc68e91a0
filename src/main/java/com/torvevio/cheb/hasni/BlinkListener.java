package com.torvevio.cheb.hasni;

import android.view.View;

/**
 * Blinks the current time view of Audio73834 while the player is paused: shows and hides it in turn.
 */
final class BlinkListener implements Runnable {
	final Audio73834 activity;

	BlinkListener(Audio73834 activity) {
		this.activity = activity;
	}

	public final void run() {
		if (activity.timeCurrentView != null) {
			activity.timeCurrentView.setVisibility(activity.blinkVisible ? View.VISIBLE : View.INVISIBLE);
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
