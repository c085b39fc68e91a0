/*
 * When the dialog is cancelled, cancels the running info task, clears the info fields, drops the
 * task reference and removes dialog 3.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

/** cancels the running info task when the init dialog is cancelled. */
final class SecondaryCancelTaskListener implements DialogInterface.OnCancelListener {
    private final Audio73828 activity;

    SecondaryCancelTaskListener(Audio73828 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only acts while a task exists, so a second cancel does nothing.
        if (activity.infoTask != null) {
            // True lets the running thread be interrupted.
            activity.infoTask.cancel(true);
            activity.clearTrackInfoFields();
            activity.clearInfoTask();
            activity.removeDialog(3);
        }
    }
}
