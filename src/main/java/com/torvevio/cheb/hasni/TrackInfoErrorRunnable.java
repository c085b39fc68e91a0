/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. pendingTask,
 * pendingItem and showingTrackInfo are left untouched.
 */
package com.torvevio.cheb.hasni;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio73830 activity;

    TrackInfoErrorRunnable(Audio73830 activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
