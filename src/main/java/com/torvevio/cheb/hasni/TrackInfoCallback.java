/*
 * Fills the fields of Audio73834's dialog 2 from the tags read for a track, then shows it. The
 * title and description come from the item, and the statistics text is always cleared.
 */
package com.torvevio.cheb.hasni;

/**
 * Fills the track info dialog of Audio73834 with the tags of a track and shows it.
 */
final class TrackInfoCallback implements TrackInfoListener {
	final Audio73834 activity;
	final AudioItem item;

	TrackInfoCallback(Audio73834 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo result) {
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();

		// A null result still opens the dialog, with artist, album and year blank.
		if (result != null) {
			activity.trackInfoArtist = result.getArtist();
			activity.trackInfoAlbum = result.getAlbum();
			activity.trackInfoYear = result.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;

		activity.trackInfoLoader = null;
		activity.showDialog(2);
	}
}
