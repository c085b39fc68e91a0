/*
 * Matches the ringtone service's success and error broadcasts for the Audio73836 screen; neither
 * branch acts, and the owner is only stored.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73836_SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio73836 owner;
	
    public Audio73836_SetRingtoneReceiver(final Audio73836 owner) {
		super();
		
        this.owner = owner;
	}

    @Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.torvevio.cheb.hasni.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
