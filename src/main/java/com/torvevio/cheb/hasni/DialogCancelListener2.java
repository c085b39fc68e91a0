/*
 * Clears showingTrackInfo when the dialog is cancelled; no other player state changes.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

// Flag track info dialog as closed
final class DialogCancelListener2 implements DialogInterface.OnCancelListener
{
	final Audio73837 player;
	
	DialogCancelListener2(Audio73837 audio) {
		player = audio;
	}
	
	public final void onCancel(DialogInterface dialog) {
		player.showingTrackInfo = false;
	}
}
