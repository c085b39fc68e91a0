package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
	 * Broadcast receiver for handling notifications from audio cache service
	 * 
	 *
	 */
	public class Audio73832_AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Must be assigned before this receiver is registered, because onReceive uses it without a
		 * null check.
		 */
		Audio73832 activity;
			
		@Override
		public void onReceive(Context context, Intent intent) {
			activity.refreshPlaylistDisplay();
		}
	}
