package com.torvevio.cheb.hasni;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio73830 activity;

    CancelTaskListener(Audio73830 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            Audio73830.updateDialogState(activity);
            Audio73830.resetDialogState(activity);
            activity.removeDialog(3);
        }
    }
}
