package com.torvevio.cheb.hasni;

/** What the playlist does at the end of a track; stored by name under the REPEAT_MODE preference. */
public enum RepeatMode
{
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
