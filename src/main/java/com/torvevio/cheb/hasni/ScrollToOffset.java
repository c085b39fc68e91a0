package com.torvevio.cheb.hasni;

import android.widget.ScrollView;

// Restores the saved scroll position of the track info view
final class ScrollToOffset implements Runnable
{
	final ScrollView scrollView;
	final Audio73836 player;
	
	ScrollToOffset(Audio73836 audio, ScrollView view) {
		player = audio;
		scrollView = view;
	}

	public final void run() {
		// Only the vertical offset comes back; the horizontal scroll is always reset to 0.
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
