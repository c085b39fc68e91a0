package com.torvevio.cheb.hasni;

import android.widget.ScrollView;

// Restores the saved scroll position of the track info view
final class ScrollToOffsetAlt implements Runnable
{
	final ScrollView scrollView;
	final Audio73837 player;
	
	ScrollToOffsetAlt(Audio73837 audio, ScrollView view) {
		player = audio;
		scrollView = view;
	}

	public final void run() {
		// Restores the vertical offset only; the horizontal position is always set to 0.
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
