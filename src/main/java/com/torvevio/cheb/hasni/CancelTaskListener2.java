/*
 * When its dialog is cancelled, stops the pending track-info task with interruption allowed,
 * forgets the task and its item, and removes dialog 3; with no task it does nothing.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

// Cancels the running track info task
final class CancelTaskListener2 implements DialogInterface.OnCancelListener
{
	final Audio73837 player;
	
	CancelTaskListener2(Audio73837 audio) {
		player = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		if(player.trackInfoTask != null) {
            player.trackInfoTask.cancel(true);
            player.trackInfoTask = null;
            player.trackInfoItem = null;
            player.removeDialog(3);
        }
	}
}
