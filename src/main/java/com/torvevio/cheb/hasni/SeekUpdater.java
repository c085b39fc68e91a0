package com.torvevio.cheb.hasni;

/**
 * Updates the seek bar and the current time of Audio73834 every second while the track plays.
 */
final class SeekUpdater implements Runnable {
	final Audio73834 activity;

	SeekUpdater(Audio73834 activity) {
		this.activity = activity;
	}

	public final void run() {
		if ((activity.audioService != null) && (activity.seekBar != null)) {
			int position = activity.audioService.getPosition();
			if (position != -1) {
				activity.seekBar.setProgress(position);
				activity.setCurrentTimeText(Audio73834.formatTime(position));
			} else {
				activity.seekBar.setProgress(0);
				activity.setCurrentTimeText("0:00");
			}

			if (activity.audioService.isPlaying()) {
				activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
			}
		}
	}
}
