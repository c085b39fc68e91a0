/*
 * Receives the tags read for a track and fills Audio73832's track info fields from them and from
 * the item, then replaces dialog 3 with dialog 2.
 */
package com.torvevio.cheb.hasni;

/** Fills and shows Audio73832's track-info dialog from the tags read from a track. */
final class TrackInfoResultHandler2 implements TrackInfoListener {
    final Audio73832 activity;
    final AudioItem item;

    TrackInfoResultHandler2(Audio73832 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        
        // A null result leaves artist, album and year as empty strings instead of nulls.
        if (result != null) {
            activity.trackInfoArtist = result.getArtist();
            activity.trackInfoAlbum = result.getAlbum();
            activity.trackInfoYear = result.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        
        // The statistics text is emptied so none left from a live stream shows, and scroll
        // position 0 opens the dialog at its top.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        
        // Clearing pendingTask, like pendingItem above, marks the lookup finished before the
        // dialog opens.
        activity.pendingTask = null;
        activity.showDialog(2);
    }
}
