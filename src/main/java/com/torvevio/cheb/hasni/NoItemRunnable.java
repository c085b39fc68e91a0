package com.torvevio.cheb.hasni;

import android.app.Activity;
import android.widget.Toast;

/** Closes the progress dialog and tells that no track info can be had: no track was selected. */
final class NoItemRunnable implements Runnable {
    final Activity activity;

    NoItemRunnable(Activity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
