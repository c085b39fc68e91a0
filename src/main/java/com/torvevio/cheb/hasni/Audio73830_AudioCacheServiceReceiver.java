/*
 * Forwards every cache broadcast, whatever its action, to the Audio73830 screen held in activity,
 * which must be set before the receiver is registered.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73830_AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio73830 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.updateForCacheState();
	}

}
