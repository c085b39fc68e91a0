package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

/**
 * Notes that the track info dialog of Audio73834 is closed when the user cancels it.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Audio73834 activity;

	TrackInfoCancelListener(Audio73834 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
