/*
 * When the dialog it listens on is cancelled and a track-info task is pending, it cancels that
 * task with interruption, clears the pending task and item, and removes dialog 3. With no pending
 * task it does nothing.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio73830 activity;

    CancelTaskListener(Audio73830 activity) {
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
