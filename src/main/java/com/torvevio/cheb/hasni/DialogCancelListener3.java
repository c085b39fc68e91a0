/*
 * Cancel listener that clears Audio73839's showingTrackInfo flag when the dialog it is attached to
 * is cancelled.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio73839 audio;

    DialogCancelListener3(Audio73839 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
