/*
 * Resets the activity's info-dialog flag when the dialog is cancelled.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

/** resets dialog flag when user cancels manually. */
final class SecondaryDismissCancelListener implements DialogInterface.OnCancelListener {
    private final Audio73828 activity;

    SecondaryDismissCancelListener(Audio73828 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling clears this flag so the dialog is not treated as shown.
        activity.infoDialogShown = false;
    }
}
