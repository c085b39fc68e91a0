/*
 * Dialog button listener that clears Audio73839's showingTrackInfo flag on any button, whatever
 * the which argument holds.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final Audio73839 audio;

    DialogDismissListener(Audio73839 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.audio.showingTrackInfo = false;
    }
}
