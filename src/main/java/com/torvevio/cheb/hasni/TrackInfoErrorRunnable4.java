package com.torvevio.cheb.hasni;

import android.widget.Toast;

/** Tells the user of Audio73832 that no track info can be had. */
final class TrackInfoErrorRunnable4 implements Runnable {
    final Audio73832 activity;

    TrackInfoErrorRunnable4(Audio73832 activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
