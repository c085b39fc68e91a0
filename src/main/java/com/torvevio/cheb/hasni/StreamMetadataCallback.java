/*
 * Handles fetched stream metadata: it removes dialog 3, builds the title and a stats block from
 * the metadata and shows dialog 2. Artist, album and genre are always blank, and details always
 * come from the item.
 */
package com.torvevio.cheb.hasni;

/** fills the info dialog once the stream metadata has been fetched. */
final class StreamMetadataCallback implements MetadataListener {
    private final Audio73828 activity;
    private final AudioItem item;

    StreamMetadataCallback(Audio73828 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        activity.clearInfoTask();
        // The empty check compares by reference, so only null or the exact empty() instance takes
        // the plain-title path with no stats.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            activity.infoTitle = item.getTitle();
            activity.infoStats = "";
        } else {
            // The platform line separator joins every line below.
            String newLine = System.getProperty("line.separator");
            // A non-empty description is appended after a blank line; for example, title T and
            // description D give T, an empty line, then D.
            if (metadata.getDescription().length() > 0) {
                activity.infoTitle = item.getTitle()
                        + newLine + newLine
                        + metadata.getDescription();
            } else {
                activity.infoTitle = item.getTitle();
            }
            // Builds five lines with no trailing separator: online if the status is nonzero,
            // otherwise offline; then current and unique listeners, peak, maximum and bitrate,
            // each from a format resource. Example: status 1, current 12 and unique 10 give the
            // online string, then the current-listeners format filled with 12 and 10.
            activity.infoStats = (
                    (metadata.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    + newLine
                    + activity.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + newLine
                    + activity.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())
                    + newLine
                    + activity.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())
                    + newLine
                    + activity.getString(R.string.metadata_bitrate,
                    metadata.getBitrate()));
        }
        // Blanked on both paths, since stream metadata carries no artist, album or genre.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoDetails = item.getDescription();
        activity.prepareTrackInfoDialog();
        activity.infoDialogShown = true;
        // Cleared only after the dialog has been prepared from the fields.
        activity.clearTrackInfoFields();
        activity.showDialog(2);
    }
}
