/*
 * Runnable that removes Audio73839's dialog 3 and then shows a long toast saying that track info
 * could not be retrieved.
 */
package com.torvevio.cheb.hasni;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
    final Audio73839 audio;

    TrackInfoErrorRunnable3(Audio73839 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
