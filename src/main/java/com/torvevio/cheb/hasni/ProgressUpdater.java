/*
 * Refreshes the seek bar and elapsed-time label from the audio service's position and, while
 * playing, posts itself again on the seek bar one second later.
 */
package com.torvevio.cheb.hasni;

// Updates the seek bar and elapsed time, repeating every second while playing
final class ProgressUpdater implements Runnable
{
	final Audio73837 player;
	
	ProgressUpdater(Audio73837 audio) {
		player = audio;
	}

	public final void run() {
    	if(player.audioService != null) {
    		if(player.seekBar != null) {                   
                int position = player.audioService.getPosition();
                // A position of -1 still goes to the bar as is, but the label shows "0:00" instead
                // of a formatted time.
                if(position != -1)
                {
                    player.seekBar.setProgress(position);
                    player.setTimeCurrentViewText(Audio73837.formatTime(position));
                }
                else
                {
                    player.seekBar.setProgress(position);
                    player.setTimeCurrentViewText("0:00");
                }
                
                // When the service is no longer playing, no further run is scheduled.
                if(player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.progressUpdater, 1000L);
            }
    	}
    }
}
