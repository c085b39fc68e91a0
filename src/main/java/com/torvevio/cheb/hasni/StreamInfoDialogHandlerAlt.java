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
        if(metadata != null && metadata != StreamMetadata.empty()) 
        {
            String lineSeparator = System.getProperty("line.separator");
            if(metadata.getDescription().length() > 0)
                player.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getDescription()).toString();
            else
                player.trackInfoTitle = item.getTitle();
            StringBuilder builder = new StringBuilder();
            String status;
            Object currentArgs[];
            Object peakArgs[];
            Object maxArgs[];
            Object bitrateArgs[];
            if(metadata.getStatus() != 0)
                status = player.getString(R.string.metadata_status_online);
            else
                status = player.getString(R.string.metadata_status_offline);
            builder.append(status).append(lineSeparator);
            currentArgs = new Object[2];
            currentArgs[0] = Integer.valueOf(metadata.getCurrentListeners());
            currentArgs[1] = Integer.valueOf(metadata.getUniqueListeners());
            builder.append(player.getString(R.string.metadata_current_listeners, currentArgs)).append(lineSeparator);
            peakArgs = new Object[1];
            peakArgs[0] = Integer.valueOf(metadata.getPeakListeners());
            builder.append(player.getString(R.string.metadata_peak_listeners, peakArgs)).append(lineSeparator);
            maxArgs = new Object[1];
            maxArgs[0] = Integer.valueOf(metadata.getMaxListeners());
            builder.append(player.getString(R.string.metadata_max_listeners, maxArgs)).append(lineSeparator);
            bitrateArgs = new Object[1];
            bitrateArgs[0] = Integer.valueOf(metadata.getBitrate());
            player.trackInfoShoutcast = builder.append(player.getString(R.string.metadata_bitrate, bitrateArgs)).toString();
        } else {
            player.trackInfoTitle = item.getTitle();
            player.trackInfoShoutcast = "";
        }
		
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoExtra = item.getDescription();
        player.prepareTrackInfoDialog();
        player.showingTrackInfo = true;
        player.resetTrackInfoState();
        player.showDialog(2);
	}
}
