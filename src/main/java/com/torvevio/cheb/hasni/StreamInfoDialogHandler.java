/*
 * Takes stream metadata for an item, builds the track-info title and stream text from it, clears
 * artist, album and year, and opens dialog 2 in place of dialog 3.
 */
package com.torvevio.cheb.hasni;

// Show track info text using provided metadata
final class StreamInfoDialogHandler implements MetadataListener
{
	final AudioItem item;
	final Audio73837 player;
	
	StreamInfoDialogHandler(Audio73837 audio, AudioItem audioItem) {
		player = audio;
		item = audioItem;
	}

	public final void onMetadata(StreamMetadata metadata) {
		player.removeDialog(3);        
        player.trackInfoItem = null;
        
		// The test is by reference, so only null or the exact instance from StreamMetadata.empty()
		// counts as empty, giving the plain title and no stream text.
		if (metadata == null || metadata == StreamMetadata.empty())
        {
            player.trackInfoTitle = item.getTitle();
            player.trackInfoShoutcast = "";
        }
        else
        {
            String lineSeparator = System.getProperty("line.separator");
            
            // With a description of "Jazz", a title "Live" becomes "Live", two line separators,
            // then "Jazz".
            if (metadata.getDescription().length() > 0)
                player.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getDescription();
            else
                player.trackInfoTitle = item.getTitle();
            
            String status;
            // Any nonzero status counts as online.
            if (metadata.getStatus() != 0)
                status = player.getString(R.string.metadata_status_online);
            else
                status = player.getString(R.string.metadata_status_offline);
            // Five lines joined by the separator, none after the last: status, current and unique
            // listeners, peak, max and bitrate.
            player.trackInfoShoutcast = status + lineSeparator
                    + player.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSeparator
                    + player.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSeparator
                    + player.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSeparator
                    + player.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
		
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.trackInfoTask = null;
        player.showDialog(2);
	}
}
