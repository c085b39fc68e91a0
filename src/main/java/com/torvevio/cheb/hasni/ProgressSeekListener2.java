/*
 * Handles drags on Audio73832's seek bar: user moves seek the bound audio service and make the
 * elapsed time label follow the thumb.
 */
package com.torvevio.cheb.hasni;

import android.widget.SeekBar;

/** Seeks the player when the user drags Audio73832's seek bar. */
final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio73832 activity;

    ProgressSeekListener2(Audio73832 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The once-a-second updater calls setProgress, which arrives with fromUser false, so its
        // changes are skipped and never turn into seeks.
        if (fromUser && activity.audioService != null) {
            // Outside playlist playback the service is not seeked, yet the label still shows the
            // dragged time.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            
            activity.setTimeCurrent(Audio73832.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
