/*
 * Matches the ringtone service's success and error broadcasts for Audio73834 and takes no action
 * for either; the activity passed in is only stored.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    public class Audio73834_SetRingtoneReceiver extends BroadcastReceiver {

	final Audio73834 activity;

	public Audio73834_SetRingtoneReceiver(final Audio73834 activity) {

	    this.activity = activity;		

	}

	@Override
	public void onReceive(Context context, Intent intent) {

	    final String action = intent.getAction();

	    if ("com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_SET".equals(action)) {

		/* Nothing to do */

	    } else if ("com.torvevio.cheb.hasni.SetRingtoneService.ERROR".equals(action)) {

		/* Nothing to do */

	    }

	}

    }
