/*
 * Sends user drags on the seek bar to the audio service as seeks and keeps the time label in step.
 */
package com.torvevio.cheb.hasni;

import android.widget.SeekBar;

// Seek bar drag support
final class SeekListenerAlt implements SeekBar.OnSeekBarChangeListener
{
	final Audio73837 player;
	
	SeekListenerAlt(Audio73837 audio) {
		player = audio;
	}
	
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Progress set by code has fromUser false and so never triggers a seek.
		if (fromUser && player.audioService != null) {
            if (player.isPlaylistActive())            
                player.audioService.seekTo(progress);
            
            // Updated even when no seek was sent because the playlist is inactive.
            player.setTimeCurrentViewText(Audio73837.formatTime(progress));
        }
	}

	public final void onStartTrackingTouch(SeekBar seekbar) {}

	public final void onStopTrackingTouch(SeekBar seekbar) {}
}
