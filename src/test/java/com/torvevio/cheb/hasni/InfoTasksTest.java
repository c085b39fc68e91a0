/*
 * Checks three AsyncTasks that read track tags or stream statistics and hand the result to a
 * listener. Tags come from ShadowMediaMetadataRetriever, keyed by data source; statistics come
 * from a local HttpServer. Each listener writes into got, and finish waits for the background
 * part, then idles the main looper so the result is delivered before it is read.
 */
package com.torvevio.cheb.hasni;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class InfoTasksTest
{
	/**
	 * One slot so the listener lambdas can assign the result, which finish reads back.
	 */
	private final Object[] got = new Object[1];

	/** Waits for the background part, then lets the main looper deliver the result. */
	private Object finish(AsyncTask<?, ?, ?> task) throws Exception
	{
		// Waits up to 10 s and rethrows a failure of the background work; the listener is called
		// later on the main looper, hence the idle.
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return got[0];
	}

	private static void tag(DataSource source, int key, String value)
	{
		ShadowMediaMetadataRetriever.addMetadata(source, key, value);
	}

	@Test
	public void assetTagsReachTheListener() throws Exception
	{
		File file = File.createTempFile("track", ".mp3");
		// A real temp file opened read-only gives a valid descriptor; offset 0 and length 0 match
		// the data source keyed below.
		AssetFileDescriptor afd = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 0);
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 0, 0);
		tag(source, METADATA_KEY_ARTIST, "Cheb Hasni");
		// Album artist is set as well, yet the expected artist is the ARTIST tag, so that tag
		// takes precedence.
		tag(source, METADATA_KEY_ALBUMARTIST, "Various");
		tag(source, METADATA_KEY_ALBUM, "Rani Marta");
		tag(source, METADATA_KEY_YEAR, "1993");
		tag(source, METADATA_KEY_GENRE, "Rai");
		TrackInfo info = (TrackInfo)finish(new AssetInfoTask(i -> got[0] = i).execute(afd));
		assertEquals("Cheb Hasni", info.getArtist());
		assertEquals("Rani Marta", info.getAlbum());
		assertEquals("1993", info.getYear());
		assertEquals("Rai", info.getGenre());
	}

	@Test
	public void fileTagsFallBackToTheAlbumArtist() throws Exception
	{
		DataSource source = DataSource.toDataSource("/sdcard/hasni/galbi.mp3");
		// Only the album artist is tagged, so the artist must fall back to it.
		tag(source, METADATA_KEY_ALBUMARTIST, "Cheb Hasni");
		tag(source, METADATA_KEY_GENRE, "Rai");
		TrackInfo info = (TrackInfo)finish(new FileInfoTask(i -> got[0] = i).execute("/sdcard/hasni/galbi.mp3"));
		assertEquals("Cheb Hasni", info.getArtist());
		assertEquals("Rai", info.getGenre());
	}

	@Test
	public void unreadableFileHandsEmpty() throws Exception
	{
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/bad.mp3"),
				new IllegalArgumentException());
		// assertSame checks the task hands the shared empty instance, not just an equal one.
		assertSame(TrackInfo.empty(), finish(new FileInfoTask(i -> got[0] = i).execute("/sdcard/bad.mp3")));
	}

	/** Statistics read through a local server answering 7.html with page (none: 404). */
	private StreamMetadata stats(String page) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// With no page no context is created, so the server answers every path with 404.
		if(page != null)
		{
			server.createContext("/7.html", exchange -> {
				byte[] body = page.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				try(OutputStream out = exchange.getResponseBody()) { out.write(body); }
			});
		}
		server.start();
		try
		{
			// The task is given the stream URL and is expected to read /7.html on the same host
			// and port.
			String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
			return (StreamMetadata)finish(new RemoteLoadTask(m -> got[0] = m).execute(stream));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void streamStatisticsReachTheListener() throws Exception
	{
		// Fields in order: current listeners, status, peak, max, unique, bitrate, then the
		// description, which keeps its own commas and has &amp; decoded.
		StreamMetadata m = stats("<html><body>3,1,5,32,2,128,Cheb Hasni - Galbi, ya galbi &amp; more</body></html>");
		assertEquals(3, m.getCurrentListeners());
		assertEquals(1, m.getStatus());
		assertEquals(5, m.getPeakListeners());
		assertEquals(32, m.getMaxListeners());
		assertEquals(2, m.getUniqueListeners());
		assertEquals(128, m.getBitrate());
		assertEquals("Cheb Hasni - Galbi, ya galbi & more", m.getDescription());
	}

	@Test
	public void unreadableStatisticsHandEmpty() throws Exception
	{
		assertSame(StreamMetadata.empty(), stats(null));
		// Both a 404 and a body without fields give the shared empty instance.
		assertSame(StreamMetadata.empty(), stats("<html><body>Server Full</body></html>"));
	}
}
