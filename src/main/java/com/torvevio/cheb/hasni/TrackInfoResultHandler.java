/*
 * Turns a tag lookup result for one item into Audio73830's track-info fields and opens the
 * track-info dialog. It removes dialog 3 and clears the pending item, takes the title and
 * description from the item and artist, album and year from the result. It blanks the stream
 * status, resets the scroll offset, and calls showDialog(2) only after every field is set.
 */
package com.torvevio.cheb.hasni;

final class TrackInfoResultHandler implements TrackInfoListener {
    final Audio73830 activity;
    final AudioItem item;

    TrackInfoResultHandler(Audio73830 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        
        // A null result blanks artist, album and year, so the dialog still opens with the item's
        // title and description.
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
        
        activity.pendingTask = null;
        activity.showDialog(2);
    }
}
