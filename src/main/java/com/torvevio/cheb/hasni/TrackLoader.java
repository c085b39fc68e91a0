package com.torvevio.cheb.hasni;

/** The download cache: per track (keyed by its uri) the state, progress, file path
 * and whether the file is cached. */
interface TrackLoader
{
	/**
	 * Every method keys its track by the uri it is downloaded from.
	 */
	CacheState getStatus(String fromuri);

	void setStatus(String fromuri, CacheState status);

	void setProgress(String fromuri, int progress);

	void setProgressStatus(String fromuri, int progress, CacheState status);

	void setPath(String fromuri, String filepath);

	/** Marks the track's file as cached (set on download, cleared when the file is gone). */
	void setCached(String fromuri, boolean cached);

	CacheItem getItem(String fromuri);

	boolean contains(String fromuri);

	boolean isCached(String fromuri);

	String getName(String fromuri);

	String getCacheDirPath();

	String getPath(String fromUri);

	/**
	 * createFilePath makes a new path for a uri; getPath returns the path recorded with setPath.
	 */
	String createFilePath(String fromUri);

	void setListener(CacheListener listener);
}
