package com.torvevio.cheb.hasni;

/** Formats playback times. */
final class TimeFormat
{
	private TimeFormat() {}

	/** <code>ms</code> milliseconds as "m:ss". */
	static String format(int ms)
	{
		int seconds = ms / 1000;
		int s = seconds % 60;
		return (seconds / 60) + (s < 10 ? ":0" : ":") + s;
	}
}
