package com.torvevio.cheb.hasni;

import android.content.Context;

/** The screens' playback preferences. */
final class PodcastPreferences
{
	private PodcastPreferences() {}

	/** The player the tracks are played with: this app streams them all. */
	static PlayerType getPlayerType(Context context)
	{
		return PlayerType.STREAM;
	}
}
