/*
 * When the user cancels a dialog of Audio73836, this stops its pending track info task with
 * cancel(true) and clears the task, its item and dialog 3.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

/** Cancels Audio73836's running track info task. */
final class ProgressCancelListener implements DialogInterface.OnCancelListener
{
	final Audio73836 player;

	ProgressCancelListener(Audio73836 audio) {
		player = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		// With no task set, nothing happens, so a second cancel is harmless.
		if(player.trackInfoTask != null) {
            player.trackInfoTask.cancel(true);
            player.trackInfoTask = null;
            player.trackInfoItem = null;
            player.removeDialog(3);
        }
	}
}
