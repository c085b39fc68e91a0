package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
	 * Broadcast receiver for handling notifications from set ringtone service
	 * 
	 *
	 */
	public class Audio73832_SetRingtoneReceiver extends BroadcastReceiver {
		final Audio73832 activity;
			
		/**
		 * Class constructor.
		 * @param activity Instance of the player activity.
		 */
			
		public Audio73832_SetRingtoneReceiver(Audio73832 activity) {
			this.activity = activity;
		}
			
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both ringtone actions are matched but leave the activity untouched, and any other
			// action is ignored.
			final String action = intent.getAction();
			
			// If ringtone has been set
			if ("com.torvevio.cheb.hasni.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.torvevio.cheb.hasni.SetRingtoneService.ERROR".equals(action)) {
				
			}
		}
	}
