/*
 * Builds track-info text from stream metadata for an item and opens dialog 2 after removing dialog
 * 3, calling the player's clear, prepare and reset helpers around the field updates.
 */
package com.torvevio.cheb.hasni;

// Show track info text using provided metadata
final class StreamInfoDialogHandlerAlt implements MetadataListener
{
	final AudioItem item;
	final Audio73839 player;
	
	StreamInfoDialogHandlerAlt(Audio73839 audio, AudioItem audioItem) {
		player = audio;
		item = audioItem;
	}
	
	public final void onMetadata(StreamMetadata metadata)
	{
		player.removeDialog(3);        
        player.clearTrackInfoFields();
        // Compared by reference, so only a non-null object other than the exact
        // StreamMetadata.empty() instance gets the detailed text.
        if(metadata != null && metadata != StreamMetadata.empty()) 
        {
            String lineSeparator = System.getProperty("line.separator");
            if(metadata.getDescription().length() > 0)
                player.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getDescription();
            else
                player.trackInfoTitle = item.getTitle();
            // The builder yields five lines, status then current and unique listeners, peak, max
            // and bitrate, with the separator after each one but the last.
            StringBuilder builder = new StringBuilder();
            String status;
            // Status 0 reads as offline; every other value reads as online.
            if(metadata.getStatus() != 0)
                status = player.getString(R.string.metadata_status_online);
            else
                status = player.getString(R.string.metadata_status_offline);
            builder.append(status).append(lineSeparator);
            builder.append(player.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator);
            builder.append(player.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator);
            builder.append(player.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator);
            player.trackInfoShoutcast = builder.append(player.getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
        } else {
            // With no metadata the title stays bare and the stream text is empty.
            player.trackInfoTitle = item.getTitle();
            player.trackInfoShoutcast = "";
        }
		
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoDescription = item.getDescription();
        player.prepareTrackInfoDialog();
        // The flag is set before showDialog, so it already holds when the dialog is created.
        player.showingTrackInfo = true;
        player.resetTrackInfoState();
        player.showDialog(2);
	}
}
