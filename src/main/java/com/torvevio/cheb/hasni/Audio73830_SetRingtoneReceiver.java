/*
 * Receives ringtone-result broadcasts for an Audio73830 screen and tells the two actions apart by
 * their action string. In the code as shown, neither the success branch nor the error branch
 * changes anything on the screen.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73830_SetRingtoneReceiver extends BroadcastReceiver {

	final Audio73830 activity;

	public Audio73830_SetRingtoneReceiver(Audio73830 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}

		else if ("com.torvevio.cheb.hasni.SetRingtoneService.ERROR".equals(action)) {
		}

	}

}
