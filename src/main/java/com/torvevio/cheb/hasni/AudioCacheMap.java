/*
 * Tracks each track's download state, progress, file path and cached flag by uri. Writes create
 * entries on first use, while reads of unknown uris fall back to CacheItem.empty() without adding
 * one. Status writes notify the listener only on a real change. State accessors synchronize on the
 * map, which is parcelled as a count followed by one record per entry, the format CREATOR reads
 * back.
 */
package com.torvevio.cheb.hasni;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The download cache's map from track uri to <code>CacheItem</code>; tells its listener when
 * a track's state changes. It is used by the service and by the cache-sync tasks' background
 * threads, hence synchronized. Files go to the "audio" folder of the app's cache directory. */
public final class AudioCacheMap implements TrackLoader, Parcelable
{
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap()
	{
	}

	/**
	 * Get-or-create: unlike getItem, it stores a fresh CacheItem for an unknown uri, so every
	 * setter makes contains return true.
	 */
	private CacheItem item(String fromuri)
	{
		CacheItem item = items.get(fromuri);
		if(item == null)
		{
			item = new CacheItem();
			items.put(fromuri, item);
		}
		return item;
	}

	@Override
	public synchronized CacheState getStatus(String fromuri)
	{
		return getItem(fromuri).state;
	}

	@Override
	public synchronized void setStatus(String fromuri, CacheState status)
	{
		CacheItem item = item(fromuri);
		// Setting the same state again is silent, and the listener runs while this map's lock is
		// held.
		if(item.state != status)
		{
			item.state = status;
			if(listener != null)
			{
				listener.onStatusChanged(fromuri, status);
			}
		}
	}

	@Override
	public synchronized void setProgress(String fromuri, int progress)
	{
		item(fromuri).progress = progress;
	}

	@Override
	public synchronized void setProgressStatus(String fromuri, int progress, CacheState status)
	{
		// Progress is stored before the status change is reported, so a listener reading the item
		// sees the new progress.
		setProgress(fromuri, progress);
		setStatus(fromuri, status);
	}

	@Override
	public synchronized void setPath(String fromuri, String filepath)
	{
		item(fromuri).path = filepath;
	}

	@Override
	public synchronized void setCached(String fromuri, boolean cached)
	{
		item(fromuri).cached = cached;
	}

	@Override
	public synchronized CacheItem getItem(String fromuri)
	{
		CacheItem item = items.get(fromuri);
		return (item != null) ? item : CacheItem.empty();
	}

	@Override
	public synchronized boolean contains(String fromuri)
	{
		return items.containsKey(fromuri);
	}

	@Override
	public synchronized boolean isCached(String fromuri)
	{
		return getItem(fromuri).cached;
	}

	/** The file name of the track's cached copy. */
	@Override
	public String getName(String fromuri)
	{
		return new File(getPath(fromuri)).getName();
	}

	@Override
	public String getCacheDirPath()
	{
		return new File(ServiceHelper.getContext().getCacheDir(), "audio").getPath();
	}

	@Override
	public synchronized String getPath(String fromUri)
	{
		return getItem(fromUri).path;
	}

	/** A file in the cache directory named after the uri's hash and its last segment. */
	@Override
	public String createFilePath(String fromUri)
	{
		// Example: a uri ending in /song.mp3 gives the uri's hashCode in hex plus _song.mp3, and a
		// uri without a last segment gives just the hex hash.
		String name = Uri.parse(fromUri).getLastPathSegment();
		return new File(getCacheDirPath(), Integer.toHexString(fromUri.hashCode())
				+ (name != null ? "_" + name : "")).getPath();
	}

	@Override
	public synchronized void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags)
	{
		// CREATOR reads back exactly this many records, and state is written by enum name, so it
		// must be non-null.
		out.writeInt(items.size());
		for(Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.path);
			out.writeString(item.state.name());
			out.writeInt(item.progress);
			out.writeInt(item.cached ? 1 : 0);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{
		@Override
		public AudioCacheMap createFromParcel(Parcel in)
		{
			AudioCacheMap map = new AudioCacheMap();
			// Reads the fields in the order writeToParcel wrote them; a state name outside
			// CacheState makes valueOf throw.
			for(int count = in.readInt(); count > 0; count--)
			{
				CacheItem item = map.item(in.readString());
				item.path = in.readString();
				item.state = CacheState.valueOf(in.readString());
				item.progress = in.readInt();
				item.cached = in.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};
}
