/*
 * Clears showingTrackInfo on a click. The which argument is ignored, so every button of the dialog
 * has the same effect.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio73830 activity;

    DialogClickListener(Audio73830 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
