package com.torvevio.cheb.hasni;

/** Why the playlist moves to its next track. */
public enum NextTrigger
{
	/** the listener asked for the next track */
	MANUAL,
	/** the current track finished playing */
	AUTOMATIC
}
