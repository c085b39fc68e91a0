/*
 * Receives stream metadata for one Audio73842 item and turns it into the activity's track-info
 * text. It then swaps dialog 3 for dialog 2. Every trackInfo field is written before
 * prepareTrackInfoDialog and showDialog, so the dialog reads the new values, and artist, album and
 * year are always blank on this path.
 */
package com.torvevio.cheb.hasni;

final class MetadataCallback implements MetadataListener {
    final Audio73842 audio;

    final AudioItem item;

    MetadataCallback(Audio73842 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        this.audio.removeDialog(3);
        this.audio.clearTrackInfoFields();
        // Both a null result and the shared empty() instance (compared by reference) fall back to
        // the title alone with no stream text.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // A non-empty description follows the title after a blank line: title, separator,
            // separator, description.
            if (streamMetadata.getDescription().length() > 0) {
                this.audio.trackInfoTitle = this.item.getTitle() + newline + newline + streamMetadata.getDescription();
            } else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder stringBuilder = new StringBuilder();
            // A nonzero status picks the online string and zero picks the offline one. The text
            // then has five lines: status, current and unique listeners, peak, maximum and
            // bitrate.
            String status = streamMetadata.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline);
            this.audio.trackInfoShoutcast = stringBuilder.append(status).append(newline).append(this.audio.getString(R.string.metadata_current_listeners, streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners())).append(newline).append(this.audio.getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners())).append(newline).append(this.audio.getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners())).append(newline).append(this.audio.getString(R.string.metadata_bitrate, streamMetadata.getBitrate())).toString();
        } else {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        }
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.prepareTrackInfoDialog();
        this.audio.showingTrackInfo = true;
        // The state reset comes after the dialog has been prepared and the flag set, and just
        // before the dialog is shown.
        this.audio.resetTrackInfoState();
        this.audio.showDialog(2);
    }
}
