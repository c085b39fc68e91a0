/*
 * Collects a track's tags through chained setters, each returning the builder itself, and build()
 * copies the current values into a new TrackInfo. The builder can be reused, and each build takes
 * the values held at that moment.
 */
package com.torvevio.cheb.hasni;

/** Builds a <code>TrackInfo</code> from the tags read one by one. */
public final class TrackInfoBuilder
{
	/**
	 * Every tag starts as an empty string, so a tag never set comes out as "" rather than null.
	 */
	private String						title = "";
	private String						artist = "";
	private String						album = "";
	private String						year = "";
	private String						duration = "";
	private String						genre = "";

	public TrackInfoBuilder setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public TrackInfoBuilder setArtist(String artist)
	{
		this.artist = artist;
		return this;
	}

	public TrackInfoBuilder setAlbum(String album)
	{
		this.album = album;
		return this;
	}

	public TrackInfoBuilder setYear(String year)
	{
		this.year = year;
		return this;
	}

	public TrackInfoBuilder setDuration(String duration)
	{
		this.duration = duration;
		return this;
	}

	public TrackInfoBuilder setGenre(String genre)
	{
		this.genre = genre;
		return this;
	}

	public TrackInfo build()
	{
		return new TrackInfo(title, artist, album, year, duration, genre);
	}
}
