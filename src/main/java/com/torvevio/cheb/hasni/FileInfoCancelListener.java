package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

/**
 * Cancels the track info lookup of Audio73834 when the user cancels its progress dialog.
 */
final class FileInfoCancelListener implements DialogInterface.OnCancelListener {
	final Audio73834 activity;

	FileInfoCancelListener(Audio73834 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoLoader != null) {
			activity.trackInfoLoader.cancel(true);
			activity.trackInfoLoader = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
	}
}
