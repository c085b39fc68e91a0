/*
 * Listener that turns fetched stream metadata for one item into the activity's track-info fields
 * and then shows the info dialog. It dismisses dialog 3 and clears the pending info task, builds
 * the title and stats text, blanks the artist, album and genre fields, and finally shows dialog 2.
 */
package com.torvevio.cheb.hasni;

/** Called when asynchronous operation providing requested metadata stats
 *  {@code StreamMetadata} completes. */
final class MetadataCallback2 implements MetadataListener
{
	final					Audio73826							audio;
	final					AudioItem								item;

	MetadataCallback2(final Audio73826 audio, final AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadata(final StreamMetadata metadata)
	{
		audio.removeDialog(3);
		audio.clearInfoTask();

		// Null and the shared empty instance, compared by reference, both take the title-only
		// branch with empty stats.
		if(metadata != null  &&
		   (metadata != StreamMetadata.empty()))
		{
			// Two line separators make a blank line between title and description.
			final String paragraphBreak = System.getProperty("line.separator").
			concat(System.getProperty("line.separator"));

			if(metadata.getDescription().length() > 0)
			{
				audio.infoTitle = item.getTitle() + paragraphBreak
						+ metadata.getDescription();
			}
			else
			{
				audio.infoTitle = item.getTitle();
			}
			// Stats form five lines: online or offline by whether status is nonzero, then current
			// with unique listeners, peak, maximum and bitrate.
			audio.infoStats =
					(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) :
							audio.getString(R.string.metadata_status_offline))
							.concat(System.getProperty("line.separator"))
							.concat(audio.getString(R.string.metadata_current_listeners,
									metadata.getCurrentListeners(), metadata.getUniqueListeners()))
							.concat(System.getProperty("line.separator"))
							.concat(audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
							.concat(System.getProperty("line.separator"))
							.concat(audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
							.concat(System.getProperty("line.separator"))
							.concat(audio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
		}
		else
		{
			audio.infoTitle = item.getTitle();
			audio.infoStats = "";
		}
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoGenre = "";
		audio.infoDetails = item.getDescription();
		audio.prepareTrackInfoDialog();
		audio.infoDialogShown = true;
		audio.clearTrackInfoFields();

		audio.showDialog(2);
	}
}
