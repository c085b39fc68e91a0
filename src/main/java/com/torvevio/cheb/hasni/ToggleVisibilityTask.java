package com.torvevio.cheb.hasni;

import android.view.View;

/** Toggles the playing indicator's visibility on each run. */
final class ToggleVisibilityTask implements Runnable
{
	final Audio73826 audio;

	ToggleVisibilityTask(final Audio73826 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		if(audio.playingIndicator != null)
		{
			if(audio.indicatorVisible)
			{
				audio.playingIndicator.setVisibility(View.VISIBLE);
			}
			else
			{
				audio.playingIndicator.setVisibility(View.INVISIBLE);
			}
			audio.indicatorVisible = !audio.indicatorVisible;
		}
	}

}
