/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, so the activity stops
 * treating the track info as on screen.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio73830 activity;

    DialogCancelListener(Audio73830 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
