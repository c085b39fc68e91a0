/*
 * Drives AudioService through start intents, with ShadowMediaPlayer giving each data source a
 * duration and prepare delay. setUp records the shadow of each created player and, in heard, the
 * state or error message of each broadcast, then takes the service from AppHost. Each test hands a
 * Playlist over, sends commands with send, which runs the started intent at once, and moves the
 * main looper's clock with idle so preparation and completion fire. Assertions compare heard and
 * the service's state.
 */
package com.torvevio.cheb.hasni;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
	/**
	 * Asset folder holding track01.mp3, also used as the playlist's path.
	 */
	private static final String FOLDER = "Audio73830/playlist_501202_503402_73830";
	private final Application app = RuntimeEnvironment.getApplication();
	/** the STATE of every STATE_CHANGED and the message of every ERROR, in order */
	private final List<String> heard = new ArrayList<>();
	/**
	 * Shadows in creation order; players.get(0) is the player of the first track played.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private AppHost host;
	private AudioService service;

	@Before
	public void setUp() throws Exception
	{
		// Registered before the service creates any player, so none is missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		IntentFilter filter = new IntentFilter("com.torvevio.cheb.hasni.broadcast.STATE_CHANGED");
		filter.addAction("com.torvevio.cheb.hasni.broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String state = intent.getStringExtra("com.torvevio.cheb.hasni.extra.STATE");
				// One receiver for both actions: the STATE extra when present, else ERROR_MESSAGE,
				// so error messages sit in heard among the states in order.
				heard.add(state != null ? state : intent.getStringExtra("com.torvevio.cheb.hasni.extra.ERROR_MESSAGE"));
			}
		}, filter);
		host = new AppHost(app);
		// Creates the service when AppHost has not yet.
		service = host.get(AudioService.class);
	}

	/** Starts the service with a command, as the screens do. */
	private void send(String action, int index)
	{
		app.startService(new Intent(action, null, app, AudioService.class)
				.putExtra("com.torvevio.cheb.hasni.extra.TRACK_INDEX", index));
		// The intent is handed over immediately, so the command's state broadcasts are in heard
		// when send returns.
		host.run();
	}

	private static void idle(int ms)
	{
		// Advances the looper's clock and runs tasks due within it, such as completion of a track
		// 1000 ms long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private Playlist handOver(AudioItem... items)
	{
		Playlist playlist = new Playlist(FOLDER, "Audio73830", "", "", asList(items));
		service.setPlaylist(playlist);
		service.refreshPlaylist();
		return playlist;
	}

	@Test
	public void playsAnAssetTrackPausesResumesAndStops() throws Exception
	{
		// Makes descriptor sources compare by offset alone, so the source registered here matches
		// the one the service sets from the same asset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
		AssetFileDescriptor afd = app.getAssets().openFd(FOLDER + "/track01.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
				afd.getLength()), new MediaInfo(5000, 100));
		handOver(new AudioItem(TrackType.ASSET, "track01.mp3", "Ya Dellali", ""));
		send(service.getPlayAction(), 0);
		idle(100);
		assertEquals(asList("Preparing", "Playing"), heard);
		assertEquals("Ya Dellali", service.getNowPlayingText());
		assertEquals(5000, service.getDuration());
		send(service.getPauseAction(), 0);
		send(service.getPlayAction(), 0);	// goes on with the loaded track
		send(service.getStopAction(), 0);
		assertEquals(asList("Preparing", "Playing", "Paused", "Playing", "Stopped"), heard.subList(0, 5));
		// After stop no track is loaded, so the next play prepares again.
		assertFalse(service.hasTrack());
		// paused while preparing: the track waits paused once prepared
		send(service.getPlayAction(), 0);
		// The pause arrives before the 100 ms prepare delay has passed.
		send(service.getPauseAction(), 0);
		idle(100);
		assertEquals(asList("Preparing", "Paused"), heard.subList(5, heard.size()));
	}

	@Test
	public void movesOnByRepeatModeAndCommands()
	{
		// Every source lasts 1000 ms with no prepare delay, so each idle(1000) ends the current
		// track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		Playlist playlist = handOver(new AudioItem(TrackType.FILE, "/sdcard/a.mp3", "A", ""),
				new AudioItem(TrackType.FILE, "/sdcard/b.mp3", "B", ""), new AudioItem(TrackType.FILE, "/sdcard/c.mp3", "C", ""));
		// Starts at index 1, B, so next moves to C, the last.
		send(service.getPlayAction(), 1);
		send(service.getNextAction(), 0);
		assertEquals("C", service.getNowPlayingText());
		idle(1000);	// OFF: the end of the playlist stops
		assertEquals(PlayerState.Stopped, service.getState());
		send(service.getPreviousAction(), 0);	// from none: the last
		send(service.getPreviousAction(), 0);
		assertEquals("B", service.getNowPlayingText());
		idle(1000);	// OFF: the next track
		assertEquals("C", service.getCurrentItem().getTitle());
		// ALL_TRACKS wraps from C to index 0; ONE_TRACK then replays A, which is still playing
		// afterwards.
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		idle(1000);
		assertEquals(0, playlist.getCurrentIndex());
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		idle(1000);
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("/sdcard/a.mp3", service.getCurrentItem().getUri());
	}

	@Test
	public void unplayableSourcesBroadcastError()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, -1));
		handOver(new AudioItem(TrackType.FILE, "/sdcard/radio.mp3", "Radio", ""),
				new AudioItem(TrackType.ASSET, "missing.mp3", "Missing", ""));
		send(service.getPlayAction(), 0);
		// Fails the first track with an IO error, as if its file could not be read.
		players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		// The next track is an asset that the folder lacks, so it fails by itself.
		send(service.getNextAction(), 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Each failure is expected to report Preparing, then Stopped, then its "Unable to play"
		// message.
		assertEquals(asList("Preparing", "Stopped", "Unable to play Radio", "Preparing", "Stopped", "Unable to play Missing"),
				heard);
	}
}
