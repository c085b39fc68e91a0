package com.torvevio.cheb.hasni;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/** Reads the download cache's map from the app's internal file FILENAME and broadcasts LOADED
 * with it (extra AUDIO_CACHE), or ERROR when the file cannot be read. A cache that was never
 * saved has no file yet: it loads empty. */
public class AudioCacheLoader extends IntentService
{
	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FILENAME");
		Intent broadcast = new Intent("com.torvevio.cheb.hasni.AudioCacheLoader.broadcast.LOADED");
		AudioCacheMap cache = new AudioCacheMap();
		if(getFileStreamPath(filename).exists())
		{
			Parcel parcel = Parcel.obtain();
			try
			{
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				FileInputStream in = openFileInput(filename);
				try
				{
					byte[] buffer = new byte[4096];
					for(int n; (n = in.read(buffer)) > 0; )
					{
						data.write(buffer, 0, n);
					}
				}
				finally
				{
					in.close();
				}
				parcel.unmarshall(data.toByteArray(), 0, data.size());
				parcel.setDataPosition(0);
				cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
			}
			catch(IOException | RuntimeException e)
			{
				broadcast.setAction("com.torvevio.cheb.hasni.AudioCacheLoader.broadcast.ERROR");
			}
			finally
			{
				parcel.recycle();
			}
		}
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.torvevio.cheb.hasni.extra.FILENAME", filename);
		broadcast.putExtra("com.torvevio.cheb.hasni.extra.AUDIO_CACHE", cache);
		sendBroadcast(broadcast);
	}
}
