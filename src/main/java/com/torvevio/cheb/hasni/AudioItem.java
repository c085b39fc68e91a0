package com.torvevio.cheb.hasni;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/** One track of a playlist: its kind, location, title, description and tags. */
public final class AudioItem implements Parcelable
{
	/**
	 * Callers test for the empty item with ==, so only this instance stands for empty.
	 */
	private static final AudioItem EMPTY = new AudioItem(TrackType.FILE, "", "", "");

	private final TrackType type;
	private final String uri;
	private final String title;
	private final String description;
	private final String artist;
	private final String album;
	private final String genre;
	private final String year;

	/** A track with no tags.
	 *
	 * @param type kind of track
	 * @param uri asset file name, file path or URL
	 * @param title display title
	 * @param description description text shown in the track info
	 */
	public AudioItem(TrackType type, String uri, String title, String description)
	{
		this(type, uri, title, description, "", "", "", "");
	}

	public AudioItem(TrackType type, String uri, String title, String description,
			String artist, String album, String genre, String year)
	{
		this.type = type;
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.artist = artist;
		this.album = album;
		this.genre = genre;
		this.year = year;
	}

	/** @return the shared empty item (compare with ==) */
	public static AudioItem empty()
	{
		return EMPTY;
	}

	/** Null-safe form of <code>isSameAs</code>. */
	public static boolean isSame(AudioItem a, AudioItem b)
	{
		// Two nulls count as the same, but null against an item does not.
		return a == b || (a != null && a.isSameAs(b));
	}

	/** @return true when the other item is the same track: same kind, location, title and description */
	public boolean isSameAs(AudioItem other)
	{
		// Tags (artist, album, genre, year) are ignored, so items differing only in tags are the
		// same track.
		return other != null && type == other.type && TextUtils.equals(uri, other.uri)
				&& TextUtils.equals(title, other.title) && TextUtils.equals(description, other.description);
	}

	public TrackType getType()
	{
		return type;
	}

	/** @return the asset file name, file path or URL of the track; also its cache key */
	public String getUri()
	{
		return uri;
	}

	public String getTitle()
	{
		return title;
	}

	/** @return the description text of the track (from the descriptions array or the feed) */
	public String getDescription()
	{
		return description;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getGenre()
	{
		return genre;
	}

	public String getYear()
	{
		return year;
	}

	/** @return true for a track bundled in the playlist's asset folder */
	public boolean isAsset()
	{
		return type == TrackType.ASSET;
	}

	/** @return true for a remote file that may be downloaded into the cache */
	public boolean isCacheable()
	{
		return type == TrackType.REMOTE;
	}

	/** @return true when the URI is shown with the title (a live stream's address) */
	public boolean shouldShowUri()
	{
		return type == TrackType.STREAM;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The type is written as its enum name; CREATOR reads the fields back in this order.
		dest.writeString(type.name());
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(genre);
		dest.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
	{
		@Override
		public AudioItem createFromParcel(Parcel in)
		{
			// Java evaluates arguments left to right, so these reads follow the write order.
			return new AudioItem(TrackType.valueOf(in.readString()), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(int size)
		{
			return new AudioItem[size];
		}
	};
}
