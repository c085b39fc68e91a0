/*
 * Flips the elapsed-time view between visible and invisible on each run, driven by the activity's
 * shared flag, which it inverts after applying.
 */
package com.torvevio.cheb.hasni;

import android.view.View;

/** Toggles the elapsed time view's visibility on each run. */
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
		// Without the view the flag is left unchanged.
		if(audio.timeCurrentView != null)
		{
			if(audio.blinkVisible)
			{
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			audio.blinkVisible = !audio.blinkVisible;
		}
	}

}
