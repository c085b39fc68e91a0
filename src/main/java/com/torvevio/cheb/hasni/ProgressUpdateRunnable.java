/*
 * Sets the seek bar and elapsed-time label from the service's current position. While the service
 * is playing, it reposts activity.progressRunnable 1000 ms later, so updates tick once a second
 * and stop by themselves when playback stops.
 */
package com.torvevio.cheb.hasni;

final class ProgressUpdateRunnable implements Runnable {
    final Audio73830 activity;

    ProgressUpdateRunnable(Audio73830 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of formatting -1. The bar still receives
                // -1, which SeekBar clamps to its minimum.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(Audio73830.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent("0:00");
                }
                
                // Rescheduling happens only while playing, so a pause or stop ends the loop after
                // one final update.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
                }
            }
        }
    }
}
