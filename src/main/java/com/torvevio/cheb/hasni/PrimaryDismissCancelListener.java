/*
 * Clears the activity's info-dialog flag when the dialog is cancelled.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

/** resets dialog flag when user cancels manually. */
final class PrimaryDismissCancelListener implements DialogInterface.OnCancelListener {
    private final Audio73826 activity;

    PrimaryDismissCancelListener(Audio73826 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling is one of the paths that clear this flag.
        activity.infoDialogShown = false;
    }
}
