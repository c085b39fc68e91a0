/*
 * Self-rescheduling task that copies the service's playback position into the seek bar and
 * position label, reposting itself every second while the service is playing.
 */
package com.torvevio.cheb.hasni;

/** Updates seekbar and elapsed time label. */
final class ProgressUpdater3 implements Runnable
{
	final Audio73826 audio;

	ProgressUpdater3(final Audio73826 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		if(audio.audioService != null)
		{
			if(audio.progressBar != null)
			{
				final int pos = audio.audioService.getPosition();
				// A position of -1 is still passed to the bar, but the label shows 0:00 instead of
				// formatting it.
				if(pos != -1)
				{
					audio.progressBar.setProgress(pos);
					audio.setPositionText(
							Audio73826.formatTime(pos));
				}
				else
				{
					audio.progressBar.setProgress(pos);
					audio.setPositionText("0:00");
				}

				// Once playback stops the task is not reposted, so updates cease until something
				// runs it again.
				if(audio.audioService.isPlaying())
				{
					audio.progressBar.postDelayed(audio.progressUpdater, 1000);
				}
			}
		}
	}

}
