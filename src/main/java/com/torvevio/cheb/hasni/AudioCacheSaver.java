/*
 * Runs on the IntentService worker thread, one intent at a time. It flattens the map into a
 * Parcel, writes the parcel's bytes over the file and answers with a broadcast carrying FILENAME,
 * so a receiver can tell which file the result concerns.
 */
package com.torvevio.cheb.hasni;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/** Writes the download cache's map (extra AUDIO_CACHE) to the app's internal file FILENAME
 * and broadcasts SAVED, or ERROR when the file cannot be written. */
public class AudioCacheSaver extends IntentService
{
	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.torvevio.cheb.hasni.extra.AUDIO_CACHE");
		Intent broadcast = new Intent("com.torvevio.cheb.hasni.AudioCacheSaver.broadcast.SAVED");
		Parcel parcel = Parcel.obtain();
		try
		{
			// The file holds the Parcel's own byte layout, which AudioCacheLoader reads back with
			// unmarshall and CREATOR, so the two classes must stay in step.
			cache.writeToParcel(parcel, 0);
			// MODE_PRIVATE replaces any earlier contents of the file.
			FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
			try
			{
				out.write(parcel.marshall());
			}
			finally
			{
				out.close();
			}
		}
		catch(IOException e)
		{
			broadcast.setAction("com.torvevio.cheb.hasni.AudioCacheSaver.broadcast.ERROR");
		}
		finally
		{
			// The parcel is recycled whether or not the write succeeded.
			parcel.recycle();
		}
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.torvevio.cheb.hasni.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
}
