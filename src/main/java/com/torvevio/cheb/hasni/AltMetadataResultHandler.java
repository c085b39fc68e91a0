/*
 * Turns a stream-metadata reply for one playlist item into Audio73832's track-info fields, then
 * opens the track-info dialog. It first removes dialog 3 and clears the pending item. Next it
 * builds the title and the listener/status block. It then blanks the artist, album and year
 * fields, which stream metadata does not supply, and only after all fields are set does it call
 * showDialog(2).
 */
package com.torvevio.cheb.hasni;

final class AltMetadataResultHandler implements MetadataListener {
    final Audio73832 activity;
    final AudioItem item;

    AltMetadataResultHandler(Audio73832 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        activity.removeDialog(3);
        activity.pendingItem = null;
        
        // The check compares by identity against StreamMetadata.empty(), so that shared instance
        // is handled like a null result: only the item title is kept and the status block is
        // empty.
        if (result == null || result == StreamMetadata.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            // With the platform line separator, a non-empty description goes below the title after
            // a blank line, e.g. "Title", an empty line, then the description.
            String newline = System.getProperty("line.separator");
            if (result.getDescription().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newline + newline + result.getDescription();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            
            // Any nonzero status counts as online; only 0 reads as offline.
            String status = result.getStatus() != 0 
                    ? activity.getString(R.string.metadata_status_online) 
                    : activity.getString(R.string.metadata_status_offline);
            // Five lines, each from its own format resource: online/offline, current and unique
            // listeners, peak, max, and bitrate.
            activity.trackInfoShoutcast = status + newline
                    + activity.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()) + newline
                    + activity.getString(R.string.metadata_peak_listeners, result.getPeakListeners()) + newline
                    + activity.getString(R.string.metadata_max_listeners, result.getMaxListeners()) + newline
                    + activity.getString(R.string.metadata_bitrate, result.getBitrate());
        }
        
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        // Resetting the saved scroll offset to 0 makes the dialog open at the top rather than at a
        // previous item's position.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        
        activity.pendingTask = null;
        activity.showDialog(2);
    }
}
