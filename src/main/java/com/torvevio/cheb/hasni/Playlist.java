package com.torvevio.cheb.hasni;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** A screen's list of tracks with its current track, play order, repeat mode and remembered player state.
 * Built by <code>PlaylistExpander</code>, saved and loaded by <code>PlaylistStore</code>. */
public final class Playlist
{
	private static final Random random = new Random();

	private final String id;
	private final String name;
	private final String title;
	private final String description;
	private final List<AudioItem> tracks;
	/** the shuffled play order: indices of the tracks */
	private final int[] shuffled;
	private int currentIndex = -1;
	private PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;

	/** @param id the playlist's id, which is also its asset folder (e.g. "Audio73830/playlist_501202_503402_73830")
	 * @param name the playlist's name: the class name of the screen that owns it
	 */
	Playlist(String id, String name, String title, String description, List<AudioItem> tracks)
	{
		this.id = id;
		this.name = name;
		this.title = title;
		this.description = description;
		this.tracks = new ArrayList<AudioItem>(tracks);
		this.shuffled = new int[tracks.size()];
		for (int i = 0; i < shuffled.length; i++)
		{
			shuffled[i] = i;
		}
	}

	/** @return true when an entry of the resource playlist is a podcast feed, which the
	 * PlaylistManager's EXPAND step must fetch before the playlist can be built */
	public static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes)
	{
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesArrayRes);
		String[] files = resources.getStringArray(filesArrayRes);
		for (int i = 0; i < files.length; i++)
		{
			if (TrackType.valueOf(types[i]) == TrackType.PODCAST)
			{
				return true;
			}
		}
		return false;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	/** @return the asset folder of the playlist's asset tracks (its id) */
	public String getFolder()
	{
		return id;
	}

	public List<AudioItem> getTracks()
	{
		return Collections.unmodifiableList(tracks);
	}

	public int size()
	{
		return tracks.size();
	}

	/** @return the item at the index, or null when there is none */
	public AudioItem getItem(int index)
	{
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	/** @return the current item, or null when there is none */
	public AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	/** @return the current index, -1 when there is none */
	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public void setCurrentIndex(int index)
	{
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isCurrentIndex(int index)
	{
		return index != -1 && index == currentIndex;
	}

	public boolean isValidIndex(int index)
	{
		return index >= 0 && index < tracks.size();
	}

	/** @return the cache key (URI) of the item at the index, or null when there is none */
	public String getEntry(int index)
	{
		return isValidIndex(index) ? tracks.get(index).getUri() : null;
	}

	/** @return the index of the same item, -1 if absent */
	public int indexOf(AudioItem item)
	{
		for (int i = 0; i < tracks.size(); i++)
		{
			if (tracks.get(i).isSameAs(item))
			{
				return i;
			}
		}
		return -1;
	}

	/** @return the index of the first item with this URI, -1 if absent */
	public int indexOfUri(String uri)
	{
		for (int i = 0; i < tracks.size(); i++)
		{
			if (TextUtils.equals(tracks.get(i).getUri(), uri))
			{
				return i;
			}
		}
		return -1;
	}

	/** @return true when the other is the same playlist (same id); false for null */
	public boolean isSameAs(Playlist other)
	{
		return other != null && TextUtils.equals(id, other.id);
	}

	/** @return true when the other is the same playlist with the same items in the same order */
	public boolean matches(Playlist other)
	{
		if (!isSameAs(other) || other.tracks.size() != tracks.size())
		{
			return false;
		}
		for (int i = 0; i < tracks.size(); i++)
		{
			if (!tracks.get(i).isSameAs(other.tracks.get(i)))
			{
				return false;
			}
		}
		return true;
	}

	public PlaybackOrder getPlaybackOrder()
	{
		return playbackOrder;
	}

	/** Switching to SHUFFLE draws a new shuffled order. */
	public void setPlaybackOrder(PlaybackOrder order)
	{
		boolean draw = order == PlaybackOrder.SHUFFLE && playbackOrder != order;
		playbackOrder = order;
		if (draw)
		{
			shuffle();
		}
	}

	/** Draws a new shuffled order, starting with the current track, for the SHUFFLE play order. */
	public void shuffle()
	{
		for (int i = shuffled.length - 1; i > 0; i--)
		{
			int j = random.nextInt(i + 1);
			int t = shuffled[i];
			shuffled[i] = shuffled[j];
			shuffled[j] = t;
		}
		int pos = position(shuffled);
		if (pos > 0)
		{
			shuffled[pos] = shuffled[0];
			shuffled[0] = currentIndex;
		}
	}

	public RepeatMode getRepeatMode()
	{
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode)
	{
		repeatMode = mode;
	}

	public PlayerState getPlayerState()
	{
		return playerState;
	}

	public void setPlayerState(PlayerState state)
	{
		playerState = state;
	}

	/** Moves to the next track of the play order. A finished track (AUTOMATIC) is played again under
	 * ONE_TRACK; past the last track the list starts over when asked (MANUAL) or under ALL_TRACKS,
	 * otherwise the current index becomes -1 (nothing left to play). */
	public void next(NextTrigger trigger)
	{
		if (tracks.isEmpty()
				|| (trigger != NextTrigger.MANUAL && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1))
		{
			return;
		}
		int[] order = order();
		int pos = position(order);
		if (pos + 1 < order.length)
		{
			currentIndex = order[pos + 1];
		}
		else if (trigger == NextTrigger.MANUAL || repeatMode == RepeatMode.ALL_TRACKS)
		{
			currentIndex = order[0];
		}
		else
		{
			currentIndex = -1;
		}
	}

	/** Moves to the previous track of the play order; before the first comes the last. */
	public void previous()
	{
		if (tracks.isEmpty())
		{
			return;
		}
		int[] order = order();
		int pos = position(order);
		currentIndex = pos > 0 ? order[pos - 1] : order[order.length - 1];
	}

	private int[] order()
	{
		if (playbackOrder == PlaybackOrder.SHUFFLE)
		{
			return shuffled;
		}
		int[] order = new int[tracks.size()];
		for (int i = 0; i < order.length; i++)
		{
			order[i] = i;
		}
		return order;
	}

	/** @return where the current track stands in the order, -1 when there is none */
	private int position(int[] order)
	{
		for (int i = 0; i < order.length; i++)
		{
			if (order[i] == currentIndex)
			{
				return i;
			}
		}
		return -1;
	}
}
