/*
 * Runs the same tests once for each screen entry, reading that entry's track arrays by name and
 * checking what its activity does. The tests cover listing tracks, driving the player service,
 * shuffle and repeat settings, the context and options menus, the track-info dialog and the cache.
 * setUp makes every fake media source 5 seconds long and serves the statistics page and each
 * podcast feed the entry lists. Tests call open, then run the host after each user action so
 * started and bound services finish their work before the asserts.
 */
package com.torvevio.cheb.hasni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.DataSetObserver;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The jobs of every screen, each run from the home screen the way a user reaches it;
 * AppHost plays the system's part for the services the screen binds and starts, and
 * LocalWeb answers what the screen fetches (its podcast feed, its stream's statistics). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest
{
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens()
	{
		// Each name is both the home-screen entry that gets chosen and the prefix of that entry's
		// resource arrays, such as Audio73830_track_files.
		return Arrays.asList(new Object[][] {{"Audio73826"}, {"Audio73828"}, {"Audio73830"}, {"Audio73832"}, {"Audio73834"}, {"Audio73836"}, {"Audio73837"}, {"Audio73839"}, {"Audio73842"}});
	}

	private static final String EPISODE = "http://127.0.0.1:8000/podcast/1.mp3";
	/**
	 * A one-item RSS feed served for every PODCAST entry. Its episode title replaces that entry's
	 * row in the listing, and its enclosure is the EPISODE URL that the cache test marks as
	 * cached.
	 */
	private static final byte[] FEED = ("<rss><channel><title>Cast</title><item><title>Episode 1</title>"
			+ "<description>First</description><enclosure url=\"" + EPISODE + "\"/></item></channel></rss>").getBytes();

	private final String entry;
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;
	private LocalWeb web;
	private ActivityController<ListActivity> shown;

	public ScreensTest(String entry)
	{
		this.entry = entry;
	}

	@Before
	public void setUp() throws Exception
	{
		// Every data source the fake media player opens reports a duration of 5000 ms, which the
		// screen shows as 0:05 in the total-time view.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(5000, 0));
		// The page a stream's track-info dialog fetches. The values 3, 5, 32, 2 and 128 reappear
		// in the expected statistics text, and Galbi appears under the stream's title.
		web = new LocalWeb().serve("/7.html", "text/html", "<html><body>3,1,5,32,2,128,Galbi</body></html>".getBytes());
		String[] files = array("files"), types = array("types");
		// Each PODCAST file is a feed URL, and FEED is registered under that URL's path so the
		// screen's fetch of it receives the one-episode feed.
		for (int i = 0; i < files.length; i++)
			if (types[i].equals("PODCAST"))
				web.serve(new URL(files[i]).getPath(), "application/rss+xml", FEED);
		host = new AppHost(app);
	}

	@After
	public void tearDown()
	{
		// A test that closes the server itself sets web to null, so tearDown skips it.
		if (web != null)
			web.close();
	}

	private String[] array(String name)
	{
		// The array is looked up by name at run time, so each parameter reads its own arrays.
		// getIdentifier gives 0 for an unknown name, and getStringArray then throws.
		return app.getResources().getStringArray(
				app.getResources().getIdentifier(entry + "_track_" + name, "array", app.getPackageName()));
	}

	/** The row of the first entry of that type (the feed's one episode takes its entry's place). */
	private int row(String type)
	{
		// Gives -1 when no entry has that type. Array positions equal list rows only because each
		// feed expands to exactly one episode.
		return Arrays.asList(array("types")).indexOf(type);
	}

	/** Chooses the screen on the home screen and starts the activity that opens. */
	private ListActivity open() throws Exception
	{
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.getListView();
		// The entry's position in the home list is its index in home_entries. The click passes a
		// row drawn by the list's own adapter.
		int position = Arrays.asList(app.getResources().getStringArray(R.array.home_entries)).indexOf(entry);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The home screen only requests the start. The named class is then built here with that
		// same intent, so the screen receives its extras.
		Intent intent = shadowOf(home).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<ListActivity> type = (Class<ListActivity>) Class.forName(intent.getComponent().getClassName());
		shown = Robolectric.buildActivity(type, intent).setup();
		// Lets the services the new screen started or bound do their work before the screen is
		// returned.
		host.run();
		return shown.get();
	}

	private static void idle(int ms)
	{
		// Advances the main looper's fake clock by ms and runs the handlers that fall due in that
		// time, such as the position updates behind the elapsed time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the services and background tasks run until <code>done</code>, for at most 10 s. */
	private void until(BooleanSupplier done) throws InterruptedException
	{
		// Polls every 10 ms, at most 1000 times, running the host on each pass because background
		// work finishes on other threads. The final assert fails the test if done never became
		// true.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
		{
			host.run();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(ListActivity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void opensAndListsItsTracks() throws Exception
	{
		ListActivity screen = open();
		String[] files = array("files"), titles = array("titles"), types = array("types");
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < files.length; i++)
		{
			// A podcast entry is expected to show the feed's one episode title instead of its own
			// title.
			expected.add(types[i].equals("PODCAST") ? "Episode 1" : titles[i]);
			if (types[i].equals("ASSET"))	// the track is in the screen's asset folder
				app.getAssets().openFd(entry + "/playlist_501202_503402_" + entry.substring(5) + "/" + files[i]).close();
		}
		ListView list = screen.getListView();
		List<String> rows = new ArrayList<>();
		// Rows are drawn through the adapter rather than read from visible children, so tracks
		// beyond the screen's height are checked too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_title)).getText().toString());
		assertEquals(expected, rows);
	}

	@Test
	public void playsPausesSeeksAndMovesThroughTheService() throws Exception
	{
		ListActivity screen = open();
		ListView list = screen.getListView();
		int asset = row("ASSET");
		AudioItem first = (AudioItem) list.getAdapter().getItem(asset);
		// The track after the asset in list order, wrapping to row 0 when the asset is last.
		AudioItem second = (AudioItem) list.getAdapter().getItem((asset + 1) % list.getCount());
		list.performItemClick(null, asset, asset);
		// Running the host lets the service start playing the clicked track and report back to the
		// screen.
		host.run();
		AudioService service = host.get(AudioService.class);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(first.getTitle(), text(screen, R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		assertEquals("0:05", text(screen, R.id.time_total));
		// Two seconds of fake time move the position to 2000 ms. This shows as 0:02 and as a
		// seek-bar progress of 2000, so the bar counts milliseconds.
		idle(2000);
		assertEquals("0:02", text(screen, R.id.time_current));
		SeekBar bar = screen.findViewById(R.id.seekbar);
		assertEquals(2000, bar.getProgress());

		screen.findViewById(R.id.pause).performClick();
		host.run();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		idle(500);	// the elapsed time blinks while paused
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
		// The listener is called directly with fromUser true, as a drag would do. idle(0) runs
		// what that posted, after which the service is expected at 3000 ms.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);	// dragged
		idle(0);
		assertEquals(3000, service.getPosition());
		assertEquals("0:03", text(screen, R.id.time_current));
		screen.findViewById(R.id.play).performClick();
		host.run();
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());

		// Next and previous both go through the service and change the title the screen shows.
		screen.findViewById(R.id.next).performClick();
		host.run();
		assertEquals(second.getTitle(), text(screen, R.id.track_title));
		screen.findViewById(R.id.prev).performClick();
		host.run();
		assertEquals(first.getTitle(), text(screen, R.id.track_title));

		screen.findViewById(R.id.pause).performClick();
		host.run();
		shown.pause().stop().destroy();	// left while paused: the blinking ends with the screen
		idle(500);
		// Visibility is sampled twice, 500 ms apart, after the screen is destroyed. A blink that
		// was still running would have toggled it between the two samples.
		int visibility = screen.findViewById(R.id.time_current).getVisibility();
		idle(500);
		assertEquals(visibility, screen.findViewById(R.id.time_current).getVisibility());
	}

	/** Builds the screen's options menu, as its window does when it is opened. */
	private static Menu menu(ListActivity screen)
	{
		// MenuBuilder is Android's internal menu class. onCreatePanelMenu fills it and
		// onPreparePanel sets its state, which the later isChecked asserts depend on.
		Menu menu = new MenuBuilder(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	private static void choose(ListActivity screen, Menu menu, int id)
	{
		// Selects the item through the activity's options-panel selection path, as the window
		// would.
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
	}

	private static int drawn(ListActivity screen, int id)
	{
		// Gives the resource id the indicator's drawable was created from, so the test can tell
		// which icon is shown.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void shuffleAndRepeatSwitchAndAreRemembered() throws Exception
	{
		ListActivity screen = open();
		// Each indicator tap switches a mode and announces it in a toast. One tap on repeat is
		// expected to give repeat-one, with its icon.
		screen.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(app.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_repeat_one, drawn(screen, R.id.indicator_repeat));
		// The options menu can also set the mode, and the change reaches the service.
		choose(screen, menu(screen), R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, host.get(AudioService.class).getRepeatMode());

		// Opening again builds a new activity, so its icons and checked menu items must come from
		// the saved settings, not from the old views.
		screen = open();
		assertEquals(R.drawable.ic_indicator_shuffle_on, drawn(screen, R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_all, drawn(screen, R.id.indicator_repeat));
		Menu menu = menu(screen);
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
	}

	/** Long-presses a row and picks the item of that title from its context menu. */
	private static void pick(ListActivity screen, int row, int title)
	{
		ListView list = screen.getListView();
		// getChildAt counts from the first visible row, so the offset turns a list position into a
		// child index. The row must be on screen.
		list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick();
		// The context menu shows as the latest AlertDialog, whose rows are the menu items.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItemAtPosition(i)).getTitle().equals(screen.getString(title)))
				items.performItemClick(null, i, i);
	}

	/** Waits for the track-info dialog; returns the text of each of its sections, "" when hidden. */
	private List<String> info(ListActivity screen) throws Exception
	{
		// The title view can be missing until the dialog's content is in place, so the test waits
		// for it.
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> texts = new ArrayList<>();
		for (int id : new int[] {R.id.title_text, R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text, R.id.description_text})
		{
			TextView view = dialog.findViewById(id);
			// Hidden sections count as "", so one list comparison covers both text and visibility.
			texts.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : "");
		}
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.removeDialog(2);	// Robolectric prepares a managed dialog only when it creates it
		return texts;
	}

	@Test
	public void contextMenuShowsTrackInfoSetsRingtonesAndShares() throws Exception
	{
		ListActivity screen = open();
		String[] files = array("files"), titles = array("titles"), descriptions = array("descriptions");
		int asset = row("ASSET"), remote = row("REMOTE"), stream = row("STREAM");
		// Names file-descriptor data sources by offset. The source built here from the asset's
		// descriptor then equals the one the screen builds for the same asset, so the fake
		// retriever finds the metadata added below.
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
		String folder = entry + "/playlist_501202_503402_" + entry.substring(5);
		AssetFileDescriptor afd = app.getAssets().openFd(folder + "/" + files[asset]);
		DataSource tags = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		afd.close();
		// The asset gets an artist, a year and a genre. The remote track, keyed by its URL, gets
		// only an album.
		ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Cheb Hasni");
		ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_YEAR, "1993");
		ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_GENRE, "Rai");
		String yearRow = entry.equals("Audio73826") || entry.equals("Audio73828") ? "Rai" : "1993";	// 73826 and 73828 show the genre there
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(files[remote]), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Galbi");
		pick(screen, asset, R.string.audio_context_menu_track_info);
		// The six sections are title, artist, album, year, statistics and description, the order
		// that info reads them. A tag that was not set leaves its section hidden.
		assertEquals(Arrays.asList(titles[asset], "Cheb Hasni", "", yearRow, "", descriptions[asset]), info(screen));
		pick(screen, remote, R.string.audio_context_menu_track_info);
		assertEquals(Arrays.asList(titles[remote], "", "Galbi", "", "", descriptions[remote]), info(screen));
		pick(screen, stream, R.string.audio_context_menu_track_info);
		String n = System.getProperty("line.separator");
		// For the stream, the fetched page supplies the extra title line and the statistics
		// section. Lines are joined with the platform's line separator.
		assertEquals(Arrays.asList(titles[stream] + n + n + "Galbi", "", "", "",
				"Stream is online" + n + "Listeners: 3 (2 unique)" + n + "Peak listeners: 5" + n + "Maximum listeners: 32" + n + "Bitrate: 128 kbit/s",
				descriptions[stream]), info(screen));

		// External storage is reported as mounted for the ringtone items that follow.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		int[] items = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound};
		// Each item starts SetRingtoneService with the asset item, its folder and the matching
		// RingtoneManager type, pairing the two arrays by index.
		for (int i = 0; i < 3; i++)
		{
			pick(screen, asset, items[i]);
			Intent start = shadowOf(app).getNextStartedService();
			assertEquals(SetRingtoneService.class.getName(), start.getComponent().getClassName());
			// Extra names are the service's full class name, a dot, and the key.
			String x = "com.torvevio.cheb.hasni.SetRingtoneService.";
			assertEquals(files[asset], start.<AudioItem>getParcelableExtra(x + "AUDIO_ITEM").getUri());
			assertEquals(folder, start.getStringExtra(x + "AUDIO_FOLDER"));
			assertEquals(types[i], start.getIntExtra(x + "RINGTONE_TYPE", -1));
		}
		pick(screen, asset, R.string.audio_context_menu_share);
		// Sharing starts an ACTION_SEND activity whose text names the long-pressed track's title.
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(screen.getString(R.string.listening_to, titles[asset]), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void trackInfoBeingReadWhenTheScreenTurnsIsShownFromTheTrack() throws Exception
	{
		ListActivity screen = open();
		int asset = row("ASSET");
		ShadowPausedAsyncTask.overrideExecutor(task -> { });	// the tags are still being read when it turns
		pick(screen, asset, R.string.audio_context_menu_track_info);
		screen = shown.recreate().get();	// its list is being loaded again
		screen.showDialog(3);	// the system restores the open dialog, which Robolectric does not
		// Because the reading never ran, the dialog shows only the title and description taken
		// from the track itself, with every tag section hidden.
		assertEquals(Arrays.asList(array("titles")[asset], "", "", "", "", array("descriptions")[asset]), info(screen));
	}

	@Test
	public void optionsMenuSharesStopsShowsAboutGoesHomeAndRefreshes() throws Exception
	{
		ListActivity screen = open();
		ListView list = screen.getListView();
		AudioItem first = (AudioItem) list.getAdapter().getItem(row("ASSET"));
		list.performItemClick(null, row("ASSET"), 0);
		host.run();
		Menu menu = menu(screen);
		// Share now names the track that is playing.
		choose(screen, menu, R.id.share);
		assertEquals(screen.getString(R.string.listening_to, first.getTitle()),
				shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// Stop goes through the service, which then reports Stopped.
		choose(screen, menu, R.id.stop);
		host.run();
		assertEquals(PlayerState.Stopped, host.get(AudioService.class).getState());
		// With playback stopped there is no current track, so going to it only shows a toast.
		choose(screen, menu, R.id.goto_current_track);
		assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		choose(screen, menu, R.id.about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The about dialog contains the app-version view.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.app_version));

		// The saved list must already exist once the screen has opened. Deleting it lets the test
		// see refresh write it again.
		File saved = app.getFileStreamPath(entry + "_playlist.json");
		assertTrue(saved.delete());
		choose(screen, menu, R.id.refresh);
		assertNotNull(menu.findItem(R.id.refresh).getActionView());	// the spinner while expanding
		host.run();
		// Once the expansion has run, the spinner is removed.
		assertNull(menu.findItem(R.id.refresh).getActionView());
		assertNotSame(first, list.getAdapter().getItem(row("ASSET")));	// the expanded list replaced it
		assertTrue(saved.exists());
		int count = list.getAdapter().getCount();
		web.close();	// the next start loads the saved list, fetching nothing
		web = null;
		// A second activity for the same entry must list the same number of rows as the refreshed
		// one.
		assertEquals(count, open().getListAdapter().getCount());

		// The action bar's home item starts HomeActivity and finishes this screen.
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cacheLoadsItsFileAndItsStatesRefreshTheRows() throws Exception
	{
		String uri = array("files")[row("REMOTE")];
		AudioCacheMap map = new AudioCacheMap();	// the screen's cache file: the remote track cached, its file gone since
		map.setPath(uri, new File(app.getCacheDir(), "gone.mp3").getPath());
		map.setCached(uri, true);
		File kept = new File(app.getCacheDir(), "kept.mp3");	// and the episode, its file still there
		assertTrue(kept.createNewFile());
		map.setPath(EPISODE, kept.getPath());
		map.setCached(EPISODE, true);
		// The map is written in its Parcelable form, and the raw parcel bytes become
		// <entry>_cache.dat before the screen starts.
		Parcel parcel = Parcel.obtain();
		map.writeToParcel(parcel, 0);
		try (FileOutputStream out = app.openFileOutput(entry + "_cache.dat", 0))
		{
			out.write(parcel.marshall());
		}
		ListActivity screen = open();
		AudioCacheService cache = host.get(AudioCacheService.class);
		// After loading, the remote URI is still known to the cache but no longer cached, because
		// its file is gone.
		until(() -> cache.contains(uri) && !cache.isCached(uri));
		boolean[] refreshed = {false};
		screen.getListAdapter().registerDataSetObserver(new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				refreshed[0] = true;
			}
		});
		// A null active network leaves the device offline for the rest of the test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		cache.setCached(uri, true);	// marked cached again, and a state change is broadcast
		cache.setStatus(uri, CacheState.READY);
		// The state change must notify the adapter, and the service is expected to mark the remote
		// track uncached again, since its file is still missing.
		until(() -> refreshed[0] && !cache.isCached(uri));
		assertTrue(cache.isCached(EPISODE));	// offline too, a file that is there stays cached
	}
}
