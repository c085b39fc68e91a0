/*
 * Seek bar listener for Audio73839 that acts only on changes the user makes, and only once a
 * playback service exists; the touch start and stop callbacks do nothing.
 */
package com.torvevio.cheb.hasni;

import android.widget.SeekBar;

final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio73839 audio;

    SeekListener2(Audio73839 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            // Seeking only happens while the current playlist plays, but the time label follows
            // the thumb either way.
            if (this.audio.isPlayingCurrentPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(Audio73839.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
