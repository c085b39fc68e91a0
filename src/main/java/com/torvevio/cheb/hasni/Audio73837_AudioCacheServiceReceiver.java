/*
 * Every broadcast it receives only calls owner.refreshCacheStatus(); the constructor leaves owner
 * null, so owner must be assigned before the receiver is registered.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73837_AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio73837 owner;
	
	public Audio73837_AudioCacheServiceReceiver() {
		super();
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		owner.refreshCacheStatus();
	}

}
