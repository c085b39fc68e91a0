package com.torvevio.cheb.hasni;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog of Audio73834 back to its saved position.
 */
final class ScrollRestorer implements Runnable {
	final Audio73834 activity;
	final ScrollView scrollView;

	ScrollRestorer(Audio73834 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
