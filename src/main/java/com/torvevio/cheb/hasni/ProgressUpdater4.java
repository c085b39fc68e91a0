/*
 * Refreshes Audio73836's seek bar and elapsed-time text from the audio service's position, then
 * re-posts the player's progressUpdater on the seek bar one second later while the service is
 * playing. The loop ends once playback stops, or when the service or seek bar is null, and runs
 * again only when something posts it anew.
 */
package com.torvevio.cheb.hasni;

/** Updates Audio73836's seek bar and elapsed time, repeating every second while playing. */
final class ProgressUpdater4 implements Runnable
{
	final Audio73836 player;

	ProgressUpdater4(Audio73836 audio) {
		player = audio;
	}

	public final void run() {
    	if(player.audioService != null) {
    		if(player.seekBar != null) {
                int position = player.audioService.getPosition();
                // A position of -1 gets the text "0:00" in place of a formatted time.
                if(position != -1)
                {
                    player.seekBar.setProgress(position);
                    player.setCurrentTimeText(Audio73836.formatTime(position));
                }
                else
                {
                    player.seekBar.setProgress(position);
                    player.setCurrentTimeText("0:00");
                }

                if(player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.progressUpdater, 1000L);
            }
    	}
    }
}
