/*
 * Does the same as EmptyInfoRunnable2, but for Audio73832. It removes dialog 3 and fills the
 * track-info fields with the item's title and description only. It blanks the other tags and then
 * opens dialog 2.
 */
package com.torvevio.cheb.hasni;

/** Shows Audio73832's track-info dialog with the title only, when the track's tags cannot be read. */
final class EmptyInfoRunnable3 implements Runnable {
    final Audio73832 activity;
    final AudioItem item;

    EmptyInfoRunnable3(Audio73832 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        activity.removeDialog(3);
        // Forgets the pending item and task, so that no lookup result is kept beside this
        // title-only info.
        activity.pendingItem = null;
        activity.pendingTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        // DialogClickListener3 resets this flag when the dialog is closed with OK.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
