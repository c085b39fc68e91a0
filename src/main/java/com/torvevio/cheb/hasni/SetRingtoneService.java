/*
 * Handles each queued intent on the IntentService worker thread. It opens the track as an asset, a
 * URL stream or a file, copies it into the shared Ringtones, Notifications or Alarms folder and
 * registers it with MediaStore, then makes that entry the default sound of the requested type. On
 * Android 10 and later the copy goes through a RELATIVE_PATH insert; before that, a file write is
 * followed by a DATA insert. The outcome goes out as a RINGTONE_SET or ERROR broadcast and as a
 * Toast posted to the main looper.
 */
package com.torvevio.cheb.hasni;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A service that copies a playlist track (an asset of the playlist's folder, a file or a remote file) to shared storage,
 * registers it in MediaStore and makes it the default ringtone, notification or alarm sound.
 * Broadcasts RINGTONE_SET or ERROR and tells the user with a Toast.
 */
public class SetRingtoneService extends IntentService {

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final AudioItem item = intent.getParcelableExtra("com.torvevio.cheb.hasni.SetRingtoneService.AUDIO_ITEM");
		final String folder = intent.getStringExtra("com.torvevio.cheb.hasni.SetRingtoneService.AUDIO_FOLDER");
		// An intent without this extra sets the phone ringtone.
		final int type = intent.getIntExtra("com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_TYPE",
				RingtoneManager.TYPE_RINGTONE);
		String action = "com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_SET";
		int message = R.string.sound_set;
		// Only IOException and SecurityException are caught and reported as ERROR; any other
		// exception ends the intent with no broadcast and no Toast.
		try {
			RingtoneManager.setActualDefaultRingtoneUri(this, type, copyToMediaStore(item, folder, type));
		}
		catch (IOException | SecurityException e) {
			e.printStackTrace();
			action = "com.torvevio.cheb.hasni.SetRingtoneService.ERROR";
			message = R.string.unable_to_set_sound;
		}

		Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);

		// The message resource takes the track title as its format argument, and the Toast is
		// posted to the main thread instead of being shown from this worker thread.
		final String text = getString(message, item.getTitle());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Copies the track into the shared Ringtones, Notifications or Alarms directory and registers it in MediaStore.
	 * @return The MediaStore URI of the copy.
	 */
	private Uri copyToMediaStore(AudioItem item, String folder, int type) throws IOException {
		final String name = new File(item.getUri()).getName();
		final String directory;
		final String flag;
		// The type picks both the shared folder and the MediaStore flag that lists the file as
		// that kind of sound; a type other than notification or alarm falls back to the Ringtones
		// folder.
		switch (type) {
			case RingtoneManager.TYPE_NOTIFICATION:
				directory = Environment.DIRECTORY_NOTIFICATIONS;
				flag = MediaStore.Audio.Media.IS_NOTIFICATION;
				break;
			case RingtoneManager.TYPE_ALARM:
				directory = Environment.DIRECTORY_ALARMS;
				flag = MediaStore.Audio.Media.IS_ALARM;
				break;
			default:
				directory = Environment.DIRECTORY_RINGTONES;
				flag = MediaStore.Audio.Media.IS_RINGTONE;
				break;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(flag, true);

		// The track is opened before any MediaStore row exists, so a track that cannot be opened
		// leaves no empty entry behind; the finally closes it whichever branch returns or throws.
		InputStream in = openTrack(item, folder);
		try {
			// From Android 10 the folder is given as RELATIVE_PATH and the bytes are written
			// through the content resolver to the new row's URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/");
				Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				// insert gives null when the provider does not add the row; turning that into an
				// IOException makes onHandleIntent report ERROR.
				if (uri == null) {
					throw new IOException("MediaStore refused " + name);
				}
				copy(in, getContentResolver().openOutputStream(uri));
				return uri;
			}
			else {
				// Before Android 10 the file is written straight into the public directory, which
				// is created if needed and where a file of the same name is overwritten. The file
				// is then registered by its absolute path in the DATA column.
				File dir = Environment.getExternalStoragePublicDirectory(directory);
				dir.mkdirs();
				File file = new File(dir, name);
				copy(in, new FileOutputStream(file));
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				Uri uri = getContentResolver().insert(
						MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
				if (uri == null) {
					throw new IOException("MediaStore refused " + file);
				}
				return uri;
			}
		}
		finally {
			in.close();
		}
	}

	private InputStream openTrack(AudioItem item, String folder) throws IOException {
		if (item.isAsset()) {
			String path = item.getUri();
			// A null or empty folder means the asset sits at the asset root; otherwise folder "pl"
			// and URI "bell.mp3" open the asset "pl/bell.mp3".
			if ((folder != null) && (!"".equals(folder))) {
				path = folder + "/" + path;
			}
			return getAssets().open(path);
		}
		// REMOTE tracks are read straight from their URL; every other non-asset entry is read as a
		// local file path.
		if (item.getType() == TrackType.REMOTE) {
			return new URL(item.getUri()).openStream();
		}
		return new FileInputStream(item.getUri());
	}

	/**
	 * Copies in 8 KB chunks until read returns -1 and closes out even on failure; in is left for
	 * the caller to close.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		}
		finally {
			out.close();
		}
	}
}
