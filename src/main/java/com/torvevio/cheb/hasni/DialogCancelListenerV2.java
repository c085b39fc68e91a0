/*
 * Cancel listener that clears Audio73842's showingTrackInfo flag when the dialog it is attached to
 * is cancelled.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

final class DialogCancelListenerV2 implements DialogInterface.OnCancelListener {
    final Audio73842 audio;

    DialogCancelListenerV2(Audio73842 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
