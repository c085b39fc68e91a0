package com.torvevio.cheb.hasni;

import android.widget.SeekBar;

/** seeks playback when user drags the progress bar. */
final class SecondarySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final Audio73828 activity;

    SecondarySeekBarListener(Audio73828 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act here. Progress set by the update ticker arrives with fromUser false
        // and is ignored.
        if (fromUser && activity.audioService != null) {
            // Seeking is gated on isServiceBound(), and the label still follows the drag when the
            // service is unbound.
            if (activity.isServiceBound()) {
                activity.audioService.seekTo(progress);
                // forward new position to the service
            }
            // refresh the position label
            activity.setPositionText(activity.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
