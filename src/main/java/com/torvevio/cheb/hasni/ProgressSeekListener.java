/*
 * Handles seek-bar drags. A user change seeks the service only when it is playing this activity's
 * playlist, but the time label follows the thumb either way. Changes with fromUser false, such as
 * the timed progress updates, are ignored and never cause a seek.
 */
package com.torvevio.cheb.hasni;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio73830 activity;

    ProgressSeekListener(Audio73830 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingCurrentPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            
            // Updating the label outside the playlist check keeps the shown time in step with the
            // thumb even when no seek happens.
            activity.setTimeCurrent(Audio73830.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
