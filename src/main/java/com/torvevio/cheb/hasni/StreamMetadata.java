package com.torvevio.cheb.hasni;

/** Statistics of a live stream as its SHOUTcast server reports them on its <code>7.html</code> page. */
public final class StreamMetadata
{
	private static final StreamMetadata	EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int					currentListeners;
	private final int					status;
	private final int					peakListeners;
	private final int					maxListeners;
	private final int					uniqueListeners;
	private final int					bitrate;
	private final String				description;

	/** The figures in the order of the <code>7.html</code> page. */
	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String description)
	{
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.description = description;
	}

	/** The shared result of a lookup that failed. */
	public static StreamMetadata empty()
	{
		return EMPTY;
	}

	/** Title of the song being streamed. */
	public String getDescription()
	{
		return description;
	}

	/** Not 0 when the stream is online. */
	public int getStatus()
	{
		return status;
	}

	public int getCurrentListeners()
	{
		return currentListeners;
	}

	public int getUniqueListeners()
	{
		return uniqueListeners;
	}

	public int getPeakListeners()
	{
		return peakListeners;
	}

	public int getMaxListeners()
	{
		return maxListeners;
	}

	/** In kbit/s. */
	public int getBitrate()
	{
		return bitrate;
	}
}
