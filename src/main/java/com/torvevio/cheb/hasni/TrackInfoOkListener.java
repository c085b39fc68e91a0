package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

/**
 * Notes that the track info dialog of Audio73834 is closed when the user presses OK.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Audio73834 activity;

	TrackInfoOkListener(Audio73834 activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
