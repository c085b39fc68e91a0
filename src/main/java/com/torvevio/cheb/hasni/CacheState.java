package com.torvevio.cheb.hasni;

/** State of a track in the download cache; the cache-sync tasks also mark the track being played.
 * The name travels in the <code>…extra.STATUS</code> extra of the cache's STATUS_CHANGE broadcast. */
public enum CacheState
{
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
