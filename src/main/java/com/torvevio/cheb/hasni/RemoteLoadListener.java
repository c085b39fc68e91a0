package com.torvevio.cheb.hasni;

/** Shows Audio73836's track info dialog with a live stream's statistics. */
final class RemoteLoadListener implements MetadataListener
{
	final AudioItem item;
	final Audio73836 player;

	RemoteLoadListener(Audio73836 audio, AudioItem audioItem) {
		player = audio;
		item = audioItem;
	}

	public final void onMetadata(StreamMetadata metadata) {
		player.removeDialog(3);
        player.trackInfoItem = null;

		if (metadata == null || metadata == StreamMetadata.empty())
        {
            player.trackInfoTitle = item.getTitle();
            player.trackInfoShoutcast = "";
        }
        else
        {
            String lineSeparator = System.getProperty("line.separator");

            if (metadata.getDescription().length() > 0)
                player.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getDescription();
            else
                player.trackInfoTitle = item.getTitle();

            String status;
            String statusLine;
            String listenersText;
            String listenersLine;
            String peakText;
            if (metadata.getStatus() != 0)
                status = player.getString(R.string.metadata_status_online);
            else
                status = player.getString(R.string.metadata_status_offline);
            statusLine = status + lineSeparator;
            listenersText = new StringBuilder().append(statusLine).append(player.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            })).toString();
            listenersLine = new StringBuilder().append(listenersText).append(lineSeparator).toString();
            peakText = new StringBuilder().append(listenersLine).append(player.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            })).toString();

            player.trackInfoShoutcast =
            		new StringBuilder()
            			.append(peakText).append(lineSeparator)
            			.append(player.getString(R.string.metadata_max_listeners,
            			new Object[] { Integer.valueOf(metadata.getMaxListeners()) })).append(lineSeparator)
                        .append(player.getString(R.string.metadata_bitrate, new Object[] {Integer.valueOf(metadata.getBitrate())}))
                        .toString();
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
