/*
 * Background task that reads title, artist, album, year, duration and genre from an asset file
 * descriptor with MediaMetadataRetriever and hands the built TrackInfo to a listener on the UI
 * thread. doInBackground delegates to the static extractor, and onPostExecute delivers the result
 * unless the task was cancelled, in which case onCancelled has already dropped the listener.
 */
package com.torvevio.cheb.hasni;

import java.io.IOException;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/** Reads track metadata from an asset file into a <code>TrackInfo</code> object. */
public final class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo>
		implements InfoTask
{
	private TrackInfoListener listener;

	/** Constructor.
	 *
	 * @param listener an object implementing listener to be notified when metadata is ready
	 */
	public AssetInfoTask(TrackInfoListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Extracts the asset's metadata
	 */
	private static TrackInfo extractMetadata(AssetFileDescriptor... fds)
	{
		// Starts as TrackInfo.empty(), which is what comes back when the descriptor is null or the
		// retriever throws.
		TrackInfo result = TrackInfo.empty();

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		// Only the first descriptor is read; any others are ignored.
		if(fds[0] != null)
		{
			try
			{
				retriever.setDataSource(fds[0].getFileDescriptor(), fds[0].getStartOffset(), fds[0].getLength());

				TrackInfoBuilder builder = new TrackInfoBuilder();

				// Artist falls back to the album-artist key when the artist key yields null.
				result = builder.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
						.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
								retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
								retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
						.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
						.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
						.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
						.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
						.build();
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch(RuntimeException e)
			{e.printStackTrace();}
			finally
			{
				// Release sits in finally, inside the null check, so it runs whether extraction
				// succeeded or threw.
				try
				{
					retriever.release();
				}
				catch(IOException e)
				{e.printStackTrace();}
			}
		}

		return result;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... fds)
	{
		return extractMetadata(fds);
	}

	@Override
	protected void onCancelled()
	{
		// Dropping the listener keeps a cancelled task from calling back.
		listener = null;
	}

	@Override
	protected void onPostExecute(TrackInfo result)
	{
		if(!isCancelled()	&&
		   listener != null)
		{
			listener.onTrackInfo(result);
		}
	}
}
