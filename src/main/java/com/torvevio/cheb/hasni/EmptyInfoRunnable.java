/*
 * Opens the track-info dialog for an item that has no tag or stream data. It removes dialog 3 and
 * clears the pending item and task. It fills the title and description from the item, blanks the
 * other fields and resets the scroll offset, then sets showingTrackInfo and calls showDialog(2).
 */
package com.torvevio.cheb.hasni;

final class EmptyInfoRunnable implements Runnable {
    final Audio73830 activity;
    final AudioItem item;

    EmptyInfoRunnable(Audio73830 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.pendingTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
