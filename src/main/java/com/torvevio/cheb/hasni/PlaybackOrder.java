package com.torvevio.cheb.hasni;

/** Order in which the playlist plays its tracks; stored by name under the PLAYLIST_MODE preference. */
public enum PlaybackOrder
{
	SEQUENTIAL,
	SHUFFLE
}
