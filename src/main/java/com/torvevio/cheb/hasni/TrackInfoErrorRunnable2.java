/*
 * Closes dialog 3, then tells the user in a long toast that track info could not be obtained.
 */
package com.torvevio.cheb.hasni;

import android.widget.Toast;

// Show track info failure notification
final class TrackInfoErrorRunnable2 implements Runnable
{
	final Audio73837 player;

	TrackInfoErrorRunnable2(Audio73837 audio) {
		player = audio;
	}

	public final void run() {
		player.removeDialog(3);   
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
