package com.torvevio.cheb.hasni;

import android.widget.SeekBar;

/**
 * Seeks the playback service when the user drags the seek bar of Audio73834, and shows the time dragged to.
 */
final class SeekListener3 implements SeekBar.OnSeekBarChangeListener {
	final Audio73834 activity;

	SeekListener3(Audio73834 activity) {
		this.activity = activity;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && (activity.audioService != null)) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTimeText(Audio73834.formatTime(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
