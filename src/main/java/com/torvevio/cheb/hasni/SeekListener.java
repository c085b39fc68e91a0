/*
 * Turns user drags on the seek bar into seeks on the audio service and updates the time label to
 * match.
 */
package com.torvevio.cheb.hasni;

import android.widget.SeekBar;

// Seeks playback when the user drags the seek bar
final class SeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio73836 player;
	
	SeekListener(Audio73836 audio) {
		player = audio;
	}
	
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// The fromUser check ignores setProgress calls made by code, so programmatic updates never
		// seek.
		if (fromUser && player.audioService != null) {
            if (player.isPlaylistActive())            
                player.audioService.seekTo(progress);
            
            // The label follows the drag even when the playlist is inactive and no seek is sent.
            player.setCurrentTimeText(Audio73836.formatTime(progress));
        }
	}

	public final void onStartTrackingTouch(SeekBar seekbar) {}

	public final void onStopTrackingTouch(SeekBar seekbar) {}
}
