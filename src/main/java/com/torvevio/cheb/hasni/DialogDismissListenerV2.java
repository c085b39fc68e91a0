/*
 * Dialog button listener that clears Audio73842's showingTrackInfo flag on any button, whatever
 * the which argument holds.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

final class DialogDismissListenerV2 implements DialogInterface.OnClickListener {
    final Audio73842 audio;

    DialogDismissListenerV2(Audio73842 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.audio.showingTrackInfo = false;
    }
}
