package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    /**
     * This BroadcastReceiver updates the cache symbol whenever
     * it receives a broadcast.
     */
    public class Audio73834_AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Must be set before the first broadcast arrives, because onReceive uses it without a null
	 * check.
	 */
	Audio73834 activity;

	@Override
	public void onReceive(Context context, Intent intent) {

	    activity.updateCacheSymbol();

	}

    }
