/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.torvevio.cheb.hasni;

import android.widget.Toast;

/** generic error toast when track info request fails. */
final class PrimaryTrackInfoErrorToast implements Runnable {
    private final Audio73826 activity;

    PrimaryTrackInfoErrorToast(Audio73826 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Removed first, so the toast is not shown over dialog 3.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
