package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

// Cancels the running track info task
final class CancelTaskListener2 implements android.content.DialogInterface.OnCancelListener
{
	final Audio73837 player;
	
	CancelTaskListener2(Audio73837 audio) {
		player = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		if(player.trackInfoTask != null) {
            player.trackInfoTask.cancel(true);
            Audio73837.access$5100(player);
            Audio73837.access$4400(player);
            player.removeDialog(3);
        }
	}
}
