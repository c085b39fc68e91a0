/*
 * Polls the bound audio service for its position and mirrors it on Audio73832's seek bar and
 * elapsed time label. It reposts the activity's progressRunnable one second later only while the
 * service reports playing, so the loop ends by itself once playback stops and must be posted again
 * to resume.
 */
package com.torvevio.cheb.hasni;

/** Moves Audio73832's seek bar and elapsed time with the playing track, once a second. */
final class ProgressUpdateRunnable2 implements Runnable {
    final Audio73832 activity;

    ProgressUpdateRunnable2(Audio73832 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(Audio73832.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent("0:00");
                }
                
                if (activity.audioService.isPlaying()) {
                    // This reposts progressRunnable rather than this object, so whichever runnable
                    // the activity holds carries the loop on.
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
                }
            }
        }
    }
}
