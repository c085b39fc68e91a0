/*
 * Cancel listener for Audio73839's dialog 3. When a track-info task exists, it interrupts the
 * task, clears the track-info state and fields, and removes the dialog; with no task, the cancel
 * leaves everything as it is.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio73839 audio;

    CancelLoadListener(Audio73839 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.resetTrackInfoState();
            this.audio.clearTrackInfoFields();
            this.audio.removeDialog(3);
        }
    }
}
