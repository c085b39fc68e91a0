package com.torvevio.cheb.hasni;

/** Kind of a playlist entry; the constant names are the values of the screens' <code>*_track_types</code> arrays. */
public enum TrackType
{
	/** an audio file bundled in the assets; its file entry is the file name in the playlist folder */
	ASSET,
	/** an audio file on the device; its file entry is the file path */
	FILE,
	/** an audio file on a web server; its file entry is the http(s) URL, and it may be downloaded into the cache */
	REMOTE,
	/** a live stream (SHOUTcast/Icecast); its file entry is the http(s) URL of the stream */
	STREAM,
	/** a podcast RSS feed; its file entry is the feed URL, expanded by the PlaylistManager into one REMOTE track per episode */
	PODCAST;

	/** @return true for a live stream, which cannot be downloaded or set as ringtone */
	public boolean isLiveStream()
	{
		return this == STREAM;
	}
}
