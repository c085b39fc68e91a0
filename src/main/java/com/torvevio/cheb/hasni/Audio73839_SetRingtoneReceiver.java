/*
 * Receives the ringtone-setting result broadcasts for the Audio73839 screen; the success and error
 * actions are both matched and neither has any effect.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Listener for set ringtone results */
public class Audio73839_SetRingtoneReceiver extends BroadcastReceiver {
	final Audio73839 activity;
                  
	public Audio73839_SetRingtoneReceiver(Audio73839 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Neither result needs handling here.
		if ("com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.torvevio.cheb.hasni.SetRingtoneService.ERROR".equals(action)) { 
		}
	}
}
