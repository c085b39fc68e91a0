package com.torvevio.cheb.hasni;

/** The tags of a track: title, artist, album, year, duration and genre. */
public final class TrackInfo
{
	/**
	 * empty() always returns this one instance, with all six tags "".
	 */
	private static final TrackInfo		EMPTY = new TrackInfo("", "", "", "", "", "");

	private final String				title;
	private final String				artist;
	private final String				album;
	private final String				year;
	private final String				duration;
	private final String				genre;

	/**
	 * All fields are final, so a TrackInfo never changes once built.
	 */
	TrackInfo(String title, String artist, String album, String year, String duration, String genre)
	{
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/** The shared result of a lookup that found nothing. */
	public static TrackInfo empty()
	{
		return EMPTY;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getYear()
	{
		return year;
	}

	public String getGenre()
	{
		return genre;
	}
}
