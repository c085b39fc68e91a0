package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

/** resets dialog flag when user taps the close button. */
final class PrimaryDismissClickListener implements DialogInterface.OnClickListener {
    private final Audio73826 activity;

    PrimaryDismissClickListener(Audio73826 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Tapping close clears the flag, so the info dialog is no longer counted as shown.
        activity.infoDialogShown = false;
    }
}
