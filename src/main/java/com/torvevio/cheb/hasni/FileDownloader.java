package com.torvevio.cheb.hasni;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/** Downloads FROM_URI over HTTP to the file TO_PATH in the background, asking for ACCEPT_HEADER and
 * refusing the UNACCEPTABLE_MIME_TYPES. Broadcasts DOWNLOADING once the transfer starts, then
 * DOWNLOADED, CANCELLED (on its CANCEL action) or ERROR (with ERROR_MESSAGE). A request for a uri
 * that is being downloaded is left to the running download; no file is kept after a cancel or an error.
 * Downloads run side by side in AsyncTask's thread pool, so they do not hold up the app's other tasks. */
public class FileDownloader extends Service
{
	private final HashMap<String, Download> downloads = new HashMap<String, Download>();
	private int lastStartId;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		lastStartId = startId;
		String fromuri = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FROM_URI");
		Download download = downloads.get(fromuri);
		if("com.torvevio.cheb.hasni.FileDownloader.action.CANCEL".equals(intent.getAction()))
		{
			if(download != null)
			{
				download.cancel(false);
			}
		}
		else if(download == null)
		{
			download = new Download(intent);
			downloads.put(fromuri, download);
			download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		if(downloads.isEmpty())
		{
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	private void broadcast(String event, Intent extras)
	{
		Intent intent = new Intent("com.torvevio.cheb.hasni.FileDownloader.broadcast." + event);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtras(extras);
		sendBroadcast(intent);
	}

	private final class Download extends AsyncTask<Void, Void, String>
	{
		private final String fromuri;
		private final File file;
		private final Intent extras = new Intent();
		private final String accept;
		private final ArrayList<String> unacceptables;

		Download(Intent intent)
		{
			fromuri = intent.getStringExtra("com.torvevio.cheb.hasni.extra.FROM_URI");
			String topath = intent.getStringExtra("com.torvevio.cheb.hasni.extra.TO_PATH");
			file = new File(topath);
			accept = intent.getStringExtra("com.torvevio.cheb.hasni.extra.ACCEPT_HEADER");
			unacceptables = intent.getStringArrayListExtra("com.torvevio.cheb.hasni.extra.UNACCEPTABLE_MIME_TYPES");
			extras.putExtra("com.torvevio.cheb.hasni.extra.FROM_URI", fromuri);
			extras.putExtra("com.torvevio.cheb.hasni.extra.TO_PATH", topath);
			extras.putExtra("com.torvevio.cheb.hasni.extra.AUTOPLAY",
					intent.getBooleanExtra("com.torvevio.cheb.hasni.extra.AUTOPLAY", false));
		}

		/** Returns null when the file was downloaded (or the download cancelled), else the error. */
		@Override
		protected String doInBackground(Void... none)
		{
			HttpURLConnection connection = null;
			try
			{
				connection = (HttpURLConnection) new URL(fromuri).openConnection();
				connection.setRequestProperty("Accept", accept);
				if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					return "HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
				}
				String type = connection.getContentType();
				if(type != null && unacceptables.contains(type.split(";")[0].trim().toLowerCase()))
				{
					return "Unacceptable MIME type: " + type;
				}
				publishProgress();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try
				{
					byte[] buffer = new byte[8192];
					for(int n; !isCancelled() && (n = in.read(buffer)) > 0; )
					{
						out.write(buffer, 0, n);
					}
				}
				finally
				{
					out.close();
					in.close();
				}
				if(isCancelled())
				{
					file.delete();
				}
				return null;
			}
			catch(IOException e)
			{
				file.delete();
				return e.toString();
			}
			finally
			{
				if(connection != null)
				{
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Void... none)
		{
			broadcast("DOWNLOADING", extras);
		}

		@Override
		protected void onPostExecute(String error)
		{
			if(error == null)
			{
				broadcast("DOWNLOADED", extras);
			}
			else
			{
				extras.putExtra("com.torvevio.cheb.hasni.extra.ERROR_MESSAGE", error);
				broadcast("ERROR", extras);
			}
			finished();
		}

		@Override
		protected void onCancelled(String error)
		{
			broadcast("CANCELLED", extras);
			finished();
		}

		private void finished()
		{
			downloads.remove(fromuri);
			if(downloads.isEmpty())
			{
				stopSelf(lastStartId);
			}
		}
	}
}
