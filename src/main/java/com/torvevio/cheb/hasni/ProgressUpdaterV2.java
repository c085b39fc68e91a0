/*
 * Runnable that copies the playback service's position into Audio73842's seek bar and time label,
 * then reposts the activity's progressRunnable after 1000 ms for as long as the service reports
 * playing.
 */
package com.torvevio.cheb.hasni;

final class ProgressUpdaterV2 implements Runnable {
    final Audio73842 audio;

    ProgressUpdaterV2(Audio73842 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                // -1 means the service has no position; the label then shows 0:00 instead of a
                // formatted -1.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(Audio73842.formatTime(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                // Once playback stops, no repost happens and the updates end until something posts
                // the runnable again.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
                }
            }
        }
    }
}
