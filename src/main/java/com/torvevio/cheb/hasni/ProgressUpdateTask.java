package com.torvevio.cheb.hasni;

/** ticks every second while playing to update the progress bar
 * and the playback position label. */
final class ProgressUpdateTask implements Runnable {
    private final Audio73828 activity;

    ProgressUpdateTask(Audio73828 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int elapsedMillis = activity.audioService.getPosition();
                // -1 means no position is known. The seek bar clamps it to 0 and the label shows
                // 0:00.
                if (elapsedMillis != -1) {
                    activity.seekBar.setProgress(elapsedMillis);
                    // refresh progress bar and position label
                    activity.setPositionText(activity.formatTime(elapsedMillis));
                } else {
                    activity.seekBar.setProgress(elapsedMillis);
                    activity.setPositionText("0:00");
                }
                // Rescheduling uses activity.progressUpdater. Ticks stop once playback stops,
                // until something posts that runnable again.
                if (activity.audioService.isPlaying()) {
                    // schedule next tick while playback continues
                    activity.seekBar.postDelayed(activity.progressUpdater,
                            1000L);
                }
            }
        }
    }
}
