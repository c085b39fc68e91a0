package com.torvevio.cheb.hasni;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.AsyncTask;
import android.text.Html;

/** Reads the statistics of a live stream from the <code>7.html</code> page of its SHOUTcast server
 *  into a <code>StreamMetadata</code> object. */
public final class RemoteLoadTask extends AsyncTask<String, Void, StreamMetadata>
		implements InfoTask
{
	private MetadataListener listener;

	/** Constructor.
	 *
	 * @param listener an object implementing listener to be notified when the statistics are ready
	 */
	public RemoteLoadTask(MetadataListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Fetches the server's page, whose text is
	 * CURRENTLISTENERS,STATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE
	 */
	private static StreamMetadata loadStatistics(String... urls)
	{
		// Any failure below returns this shared object, which listeners test by identity.
		StreamMetadata result = StreamMetadata.empty();

		HttpURLConnection connection = null;

		try
		{
			// the page lies at the server's root, whatever path the stream URL has
			connection = (HttpURLConnection)new URL(new URL(urls[0]), "/7.html").openConnection();
			// a SHOUTcast server hands this page to browsers only
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder page = new StringBuilder();
			String line;
			while((line = reader.readLine()) != null)
			{
				// readLine drops the line breaks, so the lines are joined with nothing between
				// them.
				page.append(line);
			}
			reader.close();

			// fromHtml strips the markup; limit 7 keeps commas in the song title, e.g.
			// "5,1,9,100,4,128,A, B" gives the title "A, B".
			String[] fields = Html.fromHtml(page.toString()).toString().split(",", 7);

			// Fewer than seven fields or a non-number throws, is caught below, and leaves the
			// result empty.
			result = new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(RuntimeException e)
		{e.printStackTrace();}
		finally
		{
			if(connection != null)
			{
				connection.disconnect();
			}
		}

		return result;
	}

	@Override
	protected StreamMetadata doInBackground(String... urls)
	{
		return loadStatistics(urls);
	}

	@Override
	protected void onCancelled()
	{
		// With no listener, a result arriving after cancel reaches no screen.
		listener = null;
	}

	@Override
	protected void onPostExecute(StreamMetadata result)
	{
		if(!isCancelled()	&&
		   listener != null)
		{
			listener.onMetadata(result);
		}
	}
}
