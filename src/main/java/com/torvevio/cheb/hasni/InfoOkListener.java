/*
 * Clears Audio73836's showingTrackInfo flag when the OK button closes its track-info dialog;
 * InfoCancelListener handles a cancel.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

/** Flags Audio73836's track info dialog as closed. */
final class InfoOkListener implements DialogInterface.OnClickListener
{
	final Audio73836 player;

	InfoOkListener(Audio73836 audio) {
		player = audio;
	}


	public final void onClick(DialogInterface dialog, int which) {
		player.showingTrackInfo = false;
	}
}
