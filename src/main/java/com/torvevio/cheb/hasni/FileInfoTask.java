/*
 * Reads a source's tags with MediaMetadataRetriever on AsyncTask's worker thread. It hands the
 * resulting TrackInfo to the listener on the main thread. A cancel clears the listener, so a
 * cancelled lookup never reports.
 */
package com.torvevio.cheb.hasni;

import java.io.IOException;
import java.util.HashMap;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/** Reads track metadata from a file or URL into a <code>TrackInfo</code> object. */
public final class FileInfoTask extends AsyncTask<String, Void, TrackInfo>
		implements InfoTask
{
	private TrackInfoListener listener;

	/** Constructor.
	 *
	 * @param listener an object implementing listener to be notified when metadata is ready
	 */
	public FileInfoTask(TrackInfoListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Extracts the file's metadata
	 */
	private static TrackInfo extractMetadata(String... uris)
	{
		// Stays TrackInfo.empty() when the source cannot be read, so the listener still gets a
		// result rather than null.
		TrackInfo result = TrackInfo.empty();

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try
		{
			// Only the first argument of execute is read.
			retriever.setDataSource(uris[0], new HashMap<String, String>());

			// Uses the album-artist tag when the track has no artist tag.
			result = new TrackInfoBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
							retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
							retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();
		}
		catch(RuntimeException e)
		{e.printStackTrace();}
		finally
		{
			// Runs in finally, so the retriever is released even when setDataSource throws.
			try
			{
				retriever.release();
			}
			catch(IOException e)
			{e.printStackTrace();}
		}

		return result;
	}

	@Override
	protected TrackInfo doInBackground(String... uris)
	{
		return extractMetadata(uris);
	}

	@Override
	protected void onCancelled()
	{
		listener = null;
	}

	@Override
	protected void onPostExecute(TrackInfo result)
	{
		// Checks both, since onCancelled may have cleared the listener.
		if(!isCancelled()	&&
		   listener != null)
		{
			listener.onTrackInfo(result);
		}
	}
}
