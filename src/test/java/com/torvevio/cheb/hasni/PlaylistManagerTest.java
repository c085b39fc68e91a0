/*
 * Tests Audio73830_PlaylistManager by calling onHandleIntent directly and reading the broadcasts
 * it sent. The Manager subclass returns rows of the static arrays for string-array ids, and serve
 * fills them with a feed on an ephemeral port. The current playlist is held statically by the
 * manager, so tests set it before acting and read it after. onRequest lets a test act inside the
 * server's handler while the manager waits for the feed.
 */
package com.torvevio.cheb.hasni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Audio73830_PlaylistManager through its intents. EXPAND reads its four arrays by the resource ids of the
 * intent; the screen's arrays name a feed on the fixed port 127.0.0.1:8000, so the manager here answers ids 1-4 with
 * arrays of its own whose feed is served on an ephemeral port (the only change to the manager's code path). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
	/**
	 * P prefixes actions and broadcasts; X prefixes extras, whose names use a different package
	 * part.
	 */
	static final String P = "com.torvevio.cheb.hasni.Audio73830.PlaylistManager.", X = "com.torvevio.cheb.hasni.PlaylistManager.extra.";
	/**
	 * Static because Robolectric builds the manager, so the test cannot hand it an instance field;
	 * serve fills it.
	 */
	static String[][] arrays;
	/**
	 * Runs on the server's thread on every request; the default does nothing.
	 */
	static Runnable onRequest = () -> { };

	public static class Manager extends Audio73830_PlaylistManager
	{
		@Override
		public Resources getResources()
		{
			// The new Resources shares assets, metrics and configuration, so only string arrays
			// differ.
			Resources r = super.getResources();
			return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration())
			{
				@Override
				public String[] getStringArray(int id)
				{
					// Id 1 maps to arrays[0], so only ids 1 to 4 are valid; any other id throws
					// ArrayIndexOutOfBoundsException.
					return arrays[id - 1];
				}
			};
		}
	}

	final Application app = RuntimeEnvironment.getApplication();
	HttpServer server;

	@After
	public void stop()
	{
		if (server != null)
			server.stop(0);
	}

	/**
	 * A field initializer runs for each test instance, so each test gets a newly created manager.
	 */
	Manager manager = Robolectric.buildIntentService(Manager.class).create().get();

	/** Hands the intent to the manager; returns the broadcasts it sent. */
	List<Intent> handle(String action, Object... extras)
	{
		Intent intent = new Intent(P + "action." + action);
		// Extras come as name and value pairs; the value's type picks the putExtra overload, so
		// MAX_AGE_MILLISECS arrives as a long and the resource ids as ints; any other value is
		// cast to String.
		for (int i = 0; i < extras.length; i += 2)
		{
			if (extras[i + 1] instanceof Long)
				intent.putExtra(X + extras[i], (Long) extras[i + 1]);
			else if (extras[i + 1] instanceof Integer)
				intent.putExtra(X + extras[i], (Integer) extras[i + 1]);
			else if (extras[i + 1] instanceof Boolean)
				intent.putExtra(X + extras[i], (Boolean) extras[i + 1]);
			else
				intent.putExtra(X + extras[i], (String) extras[i + 1]);
		}
		// Clearing first leaves only this call's broadcasts in the returned list.
		shadowOf(app).clearBroadcastIntents();
		// Runs the action on the test thread and returns when it is done.
		manager.onHandleIntent(intent);
		return shadowOf(app).getBroadcastIntents();
	}

	static void assertBroadcast(List<Intent> sent, String broadcast, String status)
	{
		// Only the last broadcast is checked, so sent must not be empty; a null status means the
		// extra is absent.
		Intent last = sent.get(sent.size() - 1);
		assertEquals(P + "broadcast." + broadcast, last.getAction());
		assertEquals(status, last.getStringExtra(X + "STATUS"));
	}

	@Test
	public void saveThenLoadGivesTheSamePlaylist()
	{
		Playlist saved = PlaylistTest.list("Audio73830/x", "a", "b", "c");
		saved.setCurrentIndex(2);
		saved.setRepeatMode(RepeatMode.ONE_TRACK);
		Audio73830_PlaylistManager.setCurrentPlaylist(saved);
		assertBroadcast(handle("SAVE", "FILENAME", "p.json"), "PLAYLIST_SAVED", null);
		// Clearing the current playlist makes LOAD the only way it can come back.
		Audio73830_PlaylistManager.setCurrentPlaylist(null);
		assertBroadcast(handle("LOAD", "FILENAME", "p.json"), "PLAYLIST_LOADED", null);
		Playlist loaded = Audio73830_PlaylistManager.getCurrentPlaylist();
		assertTrue(loaded.matches(saved));
		assertEquals(2, loaded.getCurrentIndex());
		assertEquals(RepeatMode.ONE_TRACK, loaded.getRepeatMode());
		assertEquals("owner", loaded.getName());
		// A successful load leaves the status FRESH, and the loaded name is expected to be
		// "owner".
		assertEquals(PlaylistStatus.FRESH, Audio73830_PlaylistManager.getStatus(app));
	}

	@Test
	public void loadReportsMissingAndStaleFiles() throws Exception
	{
		// Nothing is saved under p.json yet in this test, so the load reports NOT_FOUND.
		assertBroadcast(handle("LOAD", "FILENAME", "p.json"), "PLAYLIST_NOT_LOADED", "NOT_FOUND");
		new PlaylistStore(PlaylistTest.list("x", "a")).save(app, "p.json");
		// 20 ms of sleep makes the file older than the 10 ms maximum age given below, giving
		// STALE.
		Thread.sleep(20);
		assertBroadcast(handle("LOAD", "FILENAME", "p.json", "MAX_AGE_MILLISECS", 10L), "PLAYLIST_NOT_LOADED", "STALE");
		assertEquals(PlaylistStatus.STALE, Audio73830_PlaylistManager.getStatus(app));
	}

	String serve(int code)
	{
		try
		{
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// The single "/" context answers every path with the given code and the same feed.
			server.createContext("/", exchange -> {
				onRequest.run();
				// Two episodes: the first has a description, an itunes author and a typed
				// enclosure; the second only a title and an enclosure.
				byte[] rss = ("<rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel><title>Cast</title>"
						+ "<item><title>One</title><description>First</description><itunes:author>Cheb Hasni</itunes:author>"
						+ "<enclosure url=\"http://127.0.0.1/1.mp3\" type=\"audio/mpeg\"/></item>"
						+ "<item><title>Two</title><enclosure url=\"http://127.0.0.1/2.mp3\"/></item></channel></rss>").getBytes();
				try
				{
					// A 404 still carries the feed as its body, so only the code differs.
					exchange.sendResponseHeaders(code, rss.length);
					exchange.getResponseBody().write(rss);
				}
				catch (java.io.IOException e)
				{
					// the manager hung up
				}
				exchange.close();
			});
			server.start();
		}
		catch (java.io.IOException e)
		{
			throw new AssertionError(e);
		}
		String feed = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml";
		// One row per array: files, titles, descriptions, types; an asset plus a podcast feed,
		// which expands to 1 + 2 episodes = 3 tracks.
		arrays = new String[][] { { "a.mp3", feed }, { "A", "feed" }, { "about a", "" }, { "ASSET", "PODCAST" } };
		// Fresh current playlist with path, repeat mode and owner that the expansion is expected
		// to keep.
		Audio73830_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setPath("Audio73830/x")
				.setRepeatMode(RepeatMode.ALL_TRACKS).setOwner("Audio73830").build());
		return feed;
	}

	List<Intent> expand()
	{
		// Ids 1 to 4 select the rows of arrays, and the result is saved to e.json after expanding.
		return handle("EXPAND", "FILES_RES_ID", 1, "TITLES_RES_ID", 2, "DESCRIPTIONS_RES_ID", 3,
				"TRACK_TYPES_RES_ID", 4, "FILENAME", "e.json", "SAVE_AFTER_EXPANDING", true);
	}

	@Test
	public void expandTurnsFeedEpisodesIntoTracksAndSaves() throws Exception
	{
		serve(200);
		List<Intent> sent = expand();
		// The first broadcast is PLAYLIST_EXPANDED with the playlist's path as its id, and the
		// last is PLAYLIST_SAVED.
		assertEquals(P + "broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
		assertEquals("Audio73830/x", sent.get(0).getStringExtra(X + "PLAYLIST_ID"));
		assertBroadcast(sent, "PLAYLIST_SAVED", null);
		Playlist p = Audio73830_PlaylistManager.getCurrentPlaylist();
		assertEquals(3, p.size());
		assertTrue(p.getItem(0).isAsset());
		AudioItem one = p.getItem(1);
		assertEquals("http://127.0.0.1/1.mp3", one.getUri());
		assertEquals("One", one.getTitle());
		assertEquals("First", one.getDescription());
		assertEquals("Cheb Hasni", one.getArtist());
		// The album of an episode comes from the channel's title.
		assertEquals("Cast", one.getAlbum());
		assertTrue(one.isCacheable());
		assertEquals("Two", p.getItem(2).getTitle());
		assertEquals("Audio73830", p.getName());
		assertEquals(RepeatMode.ALL_TRACKS, p.getRepeatMode());
		// Reading e.json back checks the saved file matches the playlist in memory.
		PlaylistStore store = new PlaylistStore();
		store.load(app, "e.json");
		assertTrue(store.getPlaylist(app).matches(p));

		server.stop(0);
		// Same feed with a 404 code; the manager is expected to end in ERROR_EXPANDING.
		serve(404);
		assertBroadcast(expand(), "ERROR", "ERROR_EXPANDING");
	}

	@Test
	public void cancelStopsTheRunningExpansionAndLaterLoads()
	{
		// CANCEL is sent from the server's thread while EXPAND is waiting for the feed, so it
		// lands mid-expansion.
		onRequest = () -> manager.onStartCommand(new Intent(P + "action.CANCEL"), 0, 1);
		try
		{
			serve(200);
			assertBroadcast(expand(), "ERROR", "CANCELLED_EXPANDING");
		}
		finally
		{
			// Reset so a later test's requests do not cancel.
			onRequest = () -> { };
		}
		// A load after the cancel is expected to end cancelled too, leaving the empty playlist
		// from serve in place.
		assertBroadcast(handle("LOAD", "FILENAME", "p.json"), "ERROR", "CANCELLED_LOADING");
		assertEquals(0, Audio73830_PlaylistManager.getCurrentPlaylist().size()); // not replaced
	}
}
