/*
 * Clears the flag when Back or a touch outside dismisses the dialog, as DialogClickListener3 does
 * for OK.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

/** Notes that Audio73832's track-info dialog was cancelled. */
final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio73832 activity;

    DialogCancelListener4(Audio73832 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
