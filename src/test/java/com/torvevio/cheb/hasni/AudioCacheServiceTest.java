package com.torvevio.cheb.hasni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download cache through its intents and its binder, with tracks served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
	/**
	 * Prefix shared by the cache's action, broadcast and extra names; start, broadcast and the
	 * tests append "AudioCache.action.", "AudioCache.broadcast." or "extra." to it.
	 */
	private static final String P = "com.torvevio.cheb.hasni.";
	/**
	 * Body returned for every path; the downloaded file is compared to it byte for byte, and /slow
	 * paths send it twice.
	 */
	private static final byte[] SONG = "ID3 not really a song".getBytes();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every recorded broadcast in order of arrival; broadcast() scans it for the last of an event,
	 * and tests clear it to ignore earlier events.
	 */
	private final List<Intent> received = new ArrayList<Intent>();
	/**
	 * Single count: a /slow handler blocks on it for up to 10 s between its two writes.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	/**
	 * Accept header of the latest request; volatile because the server thread writes it and the
	 * test thread reads it.
	 */
	private volatile String accept;
	private AppHost host;
	/**
	 * Set by the ServiceConnection when host.run in setUp delivers the bind; stays null if no
	 * connection arrives.
	 */
	private AudioCacheService cache;

	@Before
	public void setUp() throws Exception
	{
		ServiceHelper.init(app);	// as every screen does in onCreate
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			accept = exchange.getRequestHeaders().getFirst("Accept");
			String path = exchange.getRequestURI().getPath();
			// Only paths ending in .mp3 get an audio type; /page comes back as text/html, which
			// failedDownloadsEndInError expects the cache to refuse.
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp3") ? "audio/mpeg" : "text/html; charset=utf-8");
			// Length 0 makes HttpServer use chunked encoding, so the body can be written in parts
			// and /slow can pause between them.
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(SONG);
			if (path.startsWith("/slow"))
			{
				// Pushes the first part to the client so the download can reach DOWNLOADING before
				// the handler blocks.
				out.flush();
				try
				{
					// Returns after 10 s even if never released; the result is ignored, so the
					// second part is written either way.
					release.await(10, TimeUnit.SECONDS);
				}
				catch (InterruptedException e)
				{
				}
				out.write(SONG);
			}
			out.close();
		});
		server.start();
		IntentFilter filter = new IntentFilter();
		// Only these eight events are recorded; any other cache broadcast never reaches received.
		for (String event : new String[] {"ALREADY_IN_CACHE", "ERROR", "DELETED", "DOWNLOADING", "DOWNLOADED", "STATUS_CHANGE", "SAVED", "LOADED"})
			filter.addAction(P + "AudioCache.broadcast." + event);
		// A filter rejects intents carrying a category it lacks, so this lets broadcasts with the
		// default category through.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				received.add(intent);
			}
		}, filter);
		// AppHost creates the manifest services and registers their binders, so the bindService
		// below reaches the real AudioCacheService.
		host = new AppHost(app);
		// the screens reach the service through its binder
		app.bindService(new Intent(app, AudioCacheService.class), new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				cache = (AudioCacheService) ((ServiceBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
			}
		}, Context.BIND_AUTO_CREATE);
		// Idling the main looper here delivers onServiceConnected; without it cache stays null for
		// the tests.
		host.run();
	}

	@After
	public void tearDown()
	{
		// Released before stopping so a /slow handler still blocked on the latch finishes instead
		// of waiting out its 10 s.
		release.countDown();
		server.stop(0);
	}

	private String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void start(String action, String extra, String value)
	{
		// Explicit intent with one string extra; value may be null, as SAVE_CACHE passes to ask
		// for the default file name.
		app.startService(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class).putExtra(P + "extra." + extra, value));
	}

	/** The cache's last broadcast of this event, once every started intent has been handled. */
	private Intent broadcast(String event)
	{
		// Running first means every started intent has been handled and its broadcasts are in
		// received before the scan.
		host.run();
		Intent last = null;
		// The loop overwrites last on each match, so the latest broadcast wins; null when there is
		// none.
		for (Intent intent : received)
			if (intent.getAction().equals(P + "AudioCache.broadcast." + event))
				last = intent;
		return last;
	}

	/** Lets the services and their background work run until <code>done</code>, for at most 10 s. */
	private void until(BooleanSupplier done) throws InterruptedException
	{
		// At most 1000 rounds of 10 ms, about 10 s; each round pumps AppHost so work the download
		// thread posts to the main looper runs.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
		{
			host.run();
			Thread.sleep(10);
		}
		// Fails the test when the time ran out before done held.
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void downloadsTrackIntoTheCache() throws Exception
	{
		String uri = url("/song.mp3");
		// AUTOPLAY true is expected to come back unchanged on the DOWNLOADED broadcast.
		app.startService(new Intent(P + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class)
				.putExtra(P + "extra.FROM_URI", uri).putExtra(P + "extra.AUTOPLAY", true));
		until(() -> broadcast("DOWNLOADED") != null);
		Intent done = broadcast("DOWNLOADED");
		assertNotNull(broadcast("DOWNLOADING"));
		assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));
		File file = new File(done.getStringExtra(P + "extra.TO_PATH"));
		// The track is expected in an "audio" folder under the app's cache directory.
		assertEquals(new File(app.getCacheDir(), "audio"), file.getParentFile());
		assertArrayEquals(SONG, Files.readAllBytes(file.toPath()));
		assertEquals("audio/*", accept);
		assertTrue(cache.isCached(uri));
		assertEquals(CacheState.DOWNLOADED, cache.getStatus(uri));
		assertEquals("DOWNLOADED", broadcast("STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));
		// a track in the cache is not fetched again
		accept = null;
		// Returns true for a track already cached; ALREADY_IN_CACHE carries the same path, and
		// accept staying null shows no request reached the server.
		assertTrue(cache.download(uri, false, false));
		assertEquals(file.getPath(), broadcast("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
		assertNull(accept);
	}

	@Test
	public void failedDownloadsEndInError() throws Exception
	{
		String page = url("/page");
		// The page is served as text/html, so the error message is expected to name that type and
		// no file may be left at the cache path.
		assertTrue(cache.download(page, false, false));
		until(() -> broadcast("ERROR") != null);
		assertEquals(page, broadcast("ERROR").getStringExtra(P + "extra.FILE"));
		assertTrue(broadcast("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE").contains("text/html"));
		assertEquals(CacheState.ERROR, cache.getStatus(page));
		assertFalse(new File(cache.getPath(page)).exists());

		received.clear();
		// Binding a loopback socket and closing it at once leaves a port with nothing listening,
		// so the connect fails.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String unreachable = "http://127.0.0.1:" + socket.getLocalPort() + "/song.mp3";
		socket.close();
		cache.download(unreachable, false, false);
		until(() -> broadcast("ERROR") != null);
		assertEquals(unreachable, broadcast("ERROR").getStringExtra(P + "extra.FILE"));
		assertEquals(CacheState.ERROR, cache.getStatus(unreachable));

		// offline nothing is queued
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network download returns false and the uri is not added to the map.
		assertFalse(cache.download(url("/song.mp3"), false, false));
		assertFalse(cache.contains(url("/song.mp3")));
	}

	@Test
	public void cancelStopsTheRunningDownload() throws Exception
	{
		// The slow path keeps the connection open after its first part, so the download stays
		// DOWNLOADING until released.
		String uri = url("/slow.mp3");
		cache.download(uri, false, false);
		until(() -> cache.getStatus(uri) == CacheState.DOWNLOADING);
		cache.cancelDownload(uri);
		// The cancel is handled before the server is released; the cache must still end CANCELLED,
		// with no file and no DOWNLOADED.
		host.run();
		release.countDown();
		until(() -> cache.getStatus(uri) == CacheState.CANCELLED);
		assertFalse(new File(cache.getPath(uri)).exists());
		assertNull(broadcast("DOWNLOADED"));
	}

	@Test
	public void deleteRemovesTheCachedFile() throws Exception
	{
		String uri = url("/song.mp3");
		// The file is written by hand at the path the cache would choose and marked cached, so
		// DELETE has something to remove without a download.
		File file = new File(cache.createFilePath(uri));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), SONG);
		cache.setPath(uri, file.getPath());
		cache.setCached(uri, true);
		start("DELETE", "FROM_URI", uri);
		until(() -> broadcast("DELETED") != null);
		assertFalse(file.exists());
		assertFalse(cache.isCached(uri));
		// After deletion the status returns to READY, and a second deleteItem of the same uri
		// returns false.
		assertEquals(CacheState.READY, cache.getStatus(uri));
		assertFalse(cache.deleteItem(uri));
	}

	@Test
	public void cacheMapIsSavedAndLoadedBack() throws Exception
	{
		String uri = url("/song.mp3");
		cache.setPath(uri, "/cached/song.mp3");
		cache.setCached(uri, true);
		cache.setStatus(uri, CacheState.DOWNLOADED);
		// A null FILENAME makes SAVED report the default file name.
		start("SAVE_CACHE", "FILENAME", null);
		assertEquals("com.torvevio.cheb.hasni_cache.dat", broadcast("SAVED").getStringExtra(P + "extra.FILENAME"));

		// a cache never saved loads empty
		start("LOAD_CACHE", "FILENAME", "b.dat");
		assertNotNull(broadcast("LOADED"));
		assertFalse(cache.contains(uri));

		// switching saves the loaded cache first
		received.clear();
		// switchCache is expected to save the loaded b.dat before loading the default file, hence
		// b.dat exists afterwards and the entry is back.
		cache.switchCache("com.torvevio.cheb.hasni_cache.dat");
		assertNotNull(broadcast("LOADED"));
		assertTrue(app.getFileStreamPath("b.dat").exists());
		assertTrue(cache.isCached(uri));
		assertEquals("/cached/song.mp3", cache.getPath(uri));
		assertEquals(CacheState.DOWNLOADED, cache.getStatus(uri));
		cache.setStatus(uri, CacheState.READY);	// the loaded cache reports too
		assertEquals("READY", broadcast("STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));
	}
}
