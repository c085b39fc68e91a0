package com.torvevio.cheb.hasni;

/** One track of the download cache: its file path, state, progress and whether the file is cached. */
public final class CacheItem
{
	private static final CacheItem EMPTY = new CacheItem();

	String path = "";
	CacheState state = CacheState.NONE;
	int progress;
	boolean cached;

	/** The item of a track the cache does not hold. */
	static CacheItem empty()
	{
		return EMPTY;
	}

	public CacheState getState()
	{
		return state;
	}

	public boolean isCached()
	{
		return cached;
	}
}
