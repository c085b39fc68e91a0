/*
 * Refreshes the Audio73839 screen's cache status on every broadcast; activity starts null, so it
 * must be set before the first one arrives.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Listener for audio cache service broadcasts */
public class Audio73839_AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio73839 activity = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.refreshCacheStatus();
	}
}
