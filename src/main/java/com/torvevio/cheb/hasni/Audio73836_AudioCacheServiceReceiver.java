/*
 * Any broadcast it gets makes its owner refresh cache status; owner must be set before
 * registration.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73836_AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio73836 owner;

    @Override
	public void onReceive(final Context context, final Intent intent) {
        owner.refreshCacheStatus();
	}
}
