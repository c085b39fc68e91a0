/*
 * Puts Audio73836's track-info fields in the state for a track whose tags are not shown: only the
 * item's title and description, blank tags and the scroll at the top. It then swaps dialog 3 for
 * dialog 2.
 */
package com.torvevio.cheb.hasni;

/** Shows Audio73836's track info dialog with only the title and description. */
final class EmptyInfoRunnable2 implements Runnable
{
	final Audio73836 player;
	final AudioItem item;

	EmptyInfoRunnable2(Audio73836 audio, AudioItem audioItem) {
		player = audio;
		item = audioItem;
	}

	public final void run() {
		player.removeDialog(3);
        // Drops the pending item and its lookup task, so only what this runnable sets is shown.
        player.trackInfoItem = null;
        player.trackInfoTask = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        // InfoOkListener and InfoCancelListener set this back to false.
        player.showingTrackInfo = true;
        player.showDialog(2);
	}
}
