/*
 * Clears Audio73836's showingTrackInfo flag when its track-info dialog is cancelled, for example
 * with the back key, rather than closed with OK.
 */
package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

/** Flags Audio73836's track info dialog as closed. */
final class InfoCancelListener implements DialogInterface.OnCancelListener
{
	final Audio73836 player;

	InfoCancelListener(Audio73836 audio) {
		player = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		player.showingTrackInfo = false;
	}
}
