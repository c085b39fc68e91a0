/*
 * Receives the ringtone service's result broadcasts for the owner screen, which is fixed at
 * construction; neither the set action nor the error action leads to any call on it.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73837_SetRingtoneReceiver extends BroadcastReceiver {
	final Audio73837 owner;
	public Audio73837_SetRingtoneReceiver(Audio73837 ownerObject) {
		super();
		owner = ownerObject;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}

		else if ("com.torvevio.cheb.hasni.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
