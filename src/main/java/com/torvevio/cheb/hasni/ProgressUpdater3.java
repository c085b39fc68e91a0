package com.torvevio.cheb.hasni;

/** Updates seekbar and elapsed time label. */
final class ProgressUpdater3 implements Runnable
{
	final AudioActivity audio;

	ProgressUpdater3(final AudioActivity audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		if(audio.service != null)
		{
			if(audio.progressBar != null)
			{
				final int pos = audio.service.getPosition();
				if(pos != -1)
				{
					audio.progressBar.setProgress(pos);
					AudioActivity.access$5600(audio,
							AudioActivity.access$3000(pos));
				}
				else
				{
					audio.progressBar.setProgress(pos);
					AudioActivity.access$5600(audio, "0:00");
				}

				if(audio.service.isPlaying())
				{
					audio.progressBar.postDelayed(audio.progressUpdater, 1000);
				}
			}
			else
			{
				AudioActivity.access$3900();
			}
		}
	}

}
