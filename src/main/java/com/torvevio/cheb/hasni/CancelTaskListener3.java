package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

/** Cancels the track-info task of Audio73832 when its progress dialog is cancelled. */
final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
    final Audio73832 activity;

    CancelTaskListener3(Audio73832 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            activity.pendingTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
