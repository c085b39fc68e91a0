package com.torvevio.cheb.hasni;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Builds Playlist objects. A screen uses it as a builder (<code>PlaylistExpander(Context)</code>): its resource
 * arrays become the tracks at once, leaving out the podcast feeds. A PlaylistManager uses it as an expander
 * (<code>PlaylistExpander(String, String)</code>) on its worker thread: <code>build()</code> fetches each podcast
 * feed and adds one REMOTE track per episode; <code>cancel()</code> stops it. */
public final class PlaylistExpander
{
	/**
	 * Only an expander fetches feeds; a builder drops podcast entries.
	 */
	private final boolean expand;
	private String id;
	private String name;
	private String title;
	private String description;
	private PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Passed unchanged to setCurrentIndex unless startingAt is called.
	 */
	private int startIndex = -1;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	/**
	 * Empty by default, so without addTracks build yields only the withTracks items.
	 */
	private String[] files = new String[0];
	private String[] titles;
	private String[] descriptions;
	private String[] types;
	/**
	 * Volatile so a cancel from another thread is seen by the running build. Moves from PENDING to
	 * RUNNING, then DONE or ERROR; CANCELLED can be set at any time.
	 */
	private volatile CancelState state = CancelState.PENDING;

	/** A builder for a screen. */
	public PlaylistExpander(Context context)
	{
		this.expand = false;
	}

	/** An expander for a PlaylistManager.
	 *
	 * @param id the id of the playlist to expand
	 * @param name its name
	 */
	public PlaylistExpander(String id, String name)
	{
		this.expand = true;
		this.id = id;
		this.name = name;
	}

	/** @param path id of the resource playlist, which is also its asset folder */
	public PlaylistExpander setPath(String path)
	{
		this.id = path;
		return this;
	}

	/** Takes the playlist's entries from four parallel resource arrays; entry i of each describes track i. */
	public PlaylistExpander setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes)
	{
		// build indexes titles, descriptions and types by the position in files, so each array
		// must be at least as long as files.
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
				resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
	}

	/** @param mode how the playlist is loaded (AUTOMATIC, the only mode: built when <code>build()</code> is called) */
	public PlaylistExpander setLoadMode(LoadMode mode)
	{
		return this;
	}

	public PlaylistExpander setPlaybackOrder(PlaybackOrder order)
	{
		this.playbackOrder = order;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode mode)
	{
		this.repeatMode = mode;
		return this;
	}

	/** @param activityClassName class name of the screen that owns the playlist: the playlist's name */
	public PlaylistExpander setOwner(String activityClassName)
	{
		this.name = activityClassName;
		return this;
	}

	public PlaylistExpander setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public PlaylistExpander setDescription(String description)
	{
		this.description = description;
		return this;
	}

	/** @param index the current index of the built playlist */
	public PlaylistExpander startingAt(int index)
	{
		this.startIndex = index;
		return this;
	}

	/** Copies existing items, which come before the entries. */
	public PlaylistExpander withTracks(List<AudioItem> items)
	{
		// Copied into the list at call time; these items come first in the built playlist.
		tracks.addAll(items);
		return this;
	}

	/** Sets the playlist's entries: file (asset name, path or URL), title, description and TrackType name. */
	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types)
	{
		// The arrays are kept by reference and a later call replaces them.
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.types = types;
		return this;
	}

	/** Builds the playlist; an expander fetches the podcast feeds first.
	 *
	 * @return the playlist, or null when a feed could not be read or the expander was cancelled
	 */
	public Playlist build()
	{
		// Cancelling before build returns null without any work.
		if (state == CancelState.CANCELLED)
		{
			return null;
		}
		state = CancelState.RUNNING;
		// Works on a copy, so the items from withTracks stay as given.
		List<AudioItem> items = new ArrayList<AudioItem>(tracks);
		try
		{
			for (int i = 0; i < files.length && state != CancelState.CANCELLED; i++)
			{
				// An unknown type name throws IllegalArgumentException out of build.
				TrackType type = TrackType.valueOf(types[i]);
				// A builder leaves podcast entries out; an expander replaces each with its
				// episodes.
				if (type != TrackType.PODCAST)
				{
					items.add(new AudioItem(type, files[i], titles[i], descriptions[i]));
				}
				else if (expand)
				{
					readFeed(files[i], items);
				}
			}
		}
		catch (IOException e)
		{
			// An error caused by a cancel is not logged and leaves the state CANCELLED; any other
			// marks it ERROR.
			if (state != CancelState.CANCELLED)
			{
				e.printStackTrace();
				state = CancelState.ERROR;
			}
			return null;
		}
		// A cancel during the last feed still ends with null.
		if (state == CancelState.CANCELLED)
		{
			return null;
		}
		Playlist playlist = new Playlist(id, name, title, description, items);
		playlist.setRepeatMode(repeatMode);
		playlist.setCurrentIndex(startIndex);
		playlist.setPlaybackOrder(playbackOrder);
		state = CancelState.DONE;
		return playlist;
	}

	/** Adds a REMOTE track for each item of the RSS feed that has an enclosure: the item's title and
	 * description, its author as artist and the feed's title as album. */
	private void readFeed(String feedUrl, List<AudioItem> items) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(feedUrl).openConnection();
		try
		{
			InputStream in = conn.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take it from the XML declaration.
			parser.setInput(in, null);
			String album = "";
			String itemTitle = "";
			String itemDescription = "";
			String itemAuthor = "";
			String enclosure = null;
			boolean inItem = false;
			// Cancellation is checked once per parser event, so it takes effect while a feed is
			// read.
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT && state != CancelState.CANCELLED)
			{
				// Null for text events, which then match none of the tags below.
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG)
				{
					if ("item".equals(tag))
					{
						// Each item starts empty, so values from the previous item cannot leak
						// into it.
						inItem = true;
						itemTitle = "";
						itemDescription = "";
						itemAuthor = "";
						enclosure = null;
					}
					else if ("enclosure".equals(tag) && inItem)
					{
						// Null when the enclosure has no url, and then the item is skipped.
						enclosure = parser.getAttributeValue(null, "url");
					}
					else if ("title".equals(tag))
					{
						if (inItem)
						{
							itemTitle = parser.nextText().trim();
						}
						else if (parser.getDepth() == 3)
						{
							album = parser.nextText().trim();
						}
					}
					else if ("description".equals(tag) && inItem)
					{
						itemDescription = parser.nextText().trim();
					}
					else if ("author".equals(tag) && inItem
							&& "http://www.itunes.com/dtds/podcast-1.0.dtd".equals(parser.getNamespace()))
					{
						itemAuthor = parser.nextText().trim();
					}
				}
				else if (event == XmlPullParser.END_TAG && "item".equals(tag))
				{
					inItem = false;
					// Items without an enclosure add no track.
					if (enclosure != null)
					{
						items.add(new AudioItem(TrackType.REMOTE, enclosure, itemTitle, itemDescription,
								itemAuthor, album, "", ""));
					}
				}
				event = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			// Wrapped, so build handles a malformed feed like a network failure and returns null.
			throw new IOException(e);
		}
		finally
		{
			// Disconnected on success, error and cancel alike.
			conn.disconnect();
		}
	}

	/** Stops a running expansion at its next step; <code>build()</code> then returns null. */
	public void cancel()
	{
		// A blocking network read is not interrupted; the stop happens at the next check in build
		// or readFeed.
		state = CancelState.CANCELLED;
	}

	public boolean isCancelled()
	{
		return state == CancelState.CANCELLED;
	}

	/** @return true while <code>build()</code> runs */
	public boolean isRunning()
	{
		return state == CancelState.RUNNING;
	}

	/** @return true before <code>build()</code> is called */
	public boolean isPending()
	{
		return state == CancelState.PENDING;
	}
}
