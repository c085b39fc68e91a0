/*
 * Clears showingTrackInfo whenever a dialog button is clicked, whichever button index arrives in
 * which.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

// Flag track info dialog as closed
final class DialogClickListener2 implements DialogInterface.OnClickListener
{
	final Audio73837 player;
	
	DialogClickListener2(Audio73837 audio) {
		player = audio;
	}
	
	
	public final void onClick(DialogInterface dialog, int which) {
		player.showingTrackInfo = false;
	}
}
