/*
 * Runs SetRingtoneService's intent handling directly, for an asset or a remote track, and checks
 * the outcome. On success that means a MediaStore insert into the folder for the sound type, the
 * track's bytes written to the new row, the new default in RingtoneManager, a success broadcast
 * and a toast; on failure it means an error broadcast and a failure toast. listen registers a
 * receiver for both result actions before each test. set builds the intent and idles the main
 * looper so the broadcasts and toasts arrive before the asserts.
 */
package com.torvevio.cheb.hasni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
	/**
	 * Prefix shared by the service's extra keys and its result actions.
	 */
	private static final String S = "com.torvevio.cheb.hasni.SetRingtoneService.";
	/**
	 * The asset folder from which the service reads an ASSET item's file. It holds track01.mp3 but
	 * not missing.mp3.
	 */
	private static final String FOLDER = "Audio73830/playlist_501202_503402_73830";
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> got = new ArrayList<>();

	@Before
	public void listen()
	{
		IntentFilter filter = new IntentFilter(S + "RINGTONE_SET");
		filter.addAction(S + "ERROR");
		// Adding DEFAULT lets the filter also match result broadcasts that carry that category.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Only the action is recorded, in arrival order, so a test can compare the whole
				// sequence.
				got.add(intent.getAction());
			}
		}, filter);
	}

	private void set(String file, int type)
	{
		set(TrackType.ASSET, file, type);
	}

	private void set(TrackType kind, String file, int type)
	{
		// The intent carries the same three extras the screen sends. handleIntent runs
		// onHandleIntent on this thread, so the work is done when it returns.
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra(S + "AUDIO_ITEM", new AudioItem(kind, file, "Galbi", ""));
		intent.putExtra(S + "AUDIO_FOLDER", FOLDER);
		intent.putExtra(S + "RINGTONE_TYPE", type);
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
		// Runs what is queued on the main looper, where the receiver and the toast are handled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachTypeBecomesTheDefaultSound() throws Exception
	{
		byte[] track;
		try (InputStream in = app.getAssets().open(FOLDER + "/track01.mp3"))
		{
			track = in.readAllBytes();
		}
		ShadowContentResolver resolver = shadowOf(app.getContentResolver());
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		String[][] stored = { { "Ringtones/", MediaStore.Audio.Media.IS_RINGTONE },
				{ "Notifications/", MediaStore.Audio.Media.IS_NOTIFICATION }, { "Alarms/", MediaStore.Audio.Media.IS_ALARM } };
		for (int i = 0; i < 3; i++)
		{
			// The test expects the i-th insert to get row i + 1. Registering an output stream for
			// that URI captures what the service writes there.
			Uri uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + (i + 1));
			ByteArrayOutputStream copy = new ByteArrayOutputStream();
			resolver.registerOutputStream(uri, copy);
			set("track01.mp3", types[i]);
			assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
			assertArrayEquals(track, copy.toByteArray());
			// Insert statements accumulate across the loop, so index i is this pass's insert. Each
			// type goes to its own relative folder with its own flag set.
			ContentValues values = resolver.getInsertStatements().get(i).getContentValues();
			assertEquals(stored[i][0], values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
			assertEquals(Boolean.TRUE, values.getAsBoolean(stored[i][1]));
			assertEquals("track01.mp3", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		}
		// One success broadcast per type, and no error.
		assertEquals(List.of(S + "RINGTONE_SET", S + "RINGTONE_SET", S + "RINGTONE_SET"), got);
		assertEquals("Galbi is now your default sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remoteTrackIsReadFromItsUrl() throws Exception
	{
		// Arbitrary bytes: the service must copy the served body unchanged, whatever it holds.
		byte[] served = { 'I', 'D', '3', 4, 0, 0, 7, 7 };
		Uri uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1");
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		shadowOf(app.getContentResolver()).registerOutputStream(uri, copy);
		// The server only has to live through set, because handleIntent finishes the copy before
		// it returns.
		try (LocalWeb web = new LocalWeb().serve("/audio/track02.mp3", "audio/mpeg", served))
		{
			set(TrackType.REMOTE, "http://127.0.0.1:8000/audio/track02.mp3", RingtoneManager.TYPE_NOTIFICATION);
		}
		assertEquals(List.of(S + "RINGTONE_SET"), got);
		assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
		assertArrayEquals(served, copy.toByteArray());
	}

	@Test
	public void missingAssetBroadcastsError()
	{
		set("missing.mp3", RingtoneManager.TYPE_RINGTONE);
		// A file absent from the asset folder gives only the error broadcast, sets no default
		// ringtone and shows the failure toast.
		assertEquals(List.of(S + "ERROR"), got);
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		assertEquals("Unable to set Galbi as default sound.", ShadowToast.getTextOfLatestToast());
	}
}
