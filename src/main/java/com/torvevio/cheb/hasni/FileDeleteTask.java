/*
 * Only the first path is used, and the callback runs on the main thread.
 */
package com.torvevio.cheb.hasni;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a file in the background, then calls its <code>DeleteCallback</code>. */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
	private final DeleteCallback callback;

	FileDeleteTask(DeleteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		// File.delete gives false when the file is absent or cannot be removed, and the callback
		// gets that false.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		callback.onDeleted(deleted);
	}
}
