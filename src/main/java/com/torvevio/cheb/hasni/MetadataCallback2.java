package com.torvevio.cheb.hasni;

/** Called when asynchronous operation providing requested metadata stats
 *  {@code StreamMetadata} completes. */
final class MetadataCallback2 implements MetadataListener
{
	final					AudioActivity							audio;
	final					AudioItem								item;

	MetadataCallback2(final AudioActivity audio, final AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onStatsReceived(final StreamMetadata metadata)
	{
		audio.removeDialog(3);
		AudioActivity.access$4400(audio);

		if(metadata != null  &&
		   (metadata != StreamMetadata.empty()))
		{
			final String coalesce = System.getProperty("line.separator").
			concat(System.getProperty("line.separator"));

			if(metadata.getSongTitle().length() > 0)
			{
				audio.nowPlaying = item.getName() + coalesce
						+ metadata.getSongTitle();
			}
			else
			{
				audio.nowPlaying = item.getName();
			}
			audio.statsText =
					(metadata.getStreamStatus() != 0 ? audio.getString(R.string.metadata_status_online) :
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
			audio.nowPlaying = item.getName();
			audio.statsText = "";
		}
		audio.subtitle = "";
		audio.title = "";
		audio.detail = "";
		audio.url = item.getUrl();
		AudioActivity.access$4800(audio);
		audio.metadataReady = true;
		AudioActivity.access$5100(audio);

		audio.showDialog(2);
	}
}
