package com.torvevio.cheb.hasni;

/**
 * Shows the track info dialog of Audio73834 with the track's title and description only,
 * when its tags cannot be read.
 */
final class EmptyInfoRunnable4 implements Runnable {
	final Audio73834 activity;
	final AudioItem item;

	EmptyInfoRunnable4(Audio73834 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void run() {
		// Dialog 3 is removed and the pending item and loader dropped before dialog 2 is shown.
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.trackInfoLoader = null;
		activity.trackInfoTitle = item.getTitle();
		// The tag fields are emptied so nothing from an earlier track remains.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// The saved scroll position starts again at zero.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
