package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

/** Notes that Audio73832's track-info dialog was closed with OK. */
final class DialogClickListener3 implements DialogInterface.OnClickListener {
    final Audio73832 activity;

    DialogClickListener3(Audio73832 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
