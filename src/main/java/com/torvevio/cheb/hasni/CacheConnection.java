package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The connection of Audio73834 to the audio caching service: keeps the service and has it load
 * the screen's cache file.
 */
final class CacheConnection implements ServiceConnection {
	final Audio73834 activity;

	CacheConnection(Audio73834 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheServiceBound = true;
		activity.audioCacheService.switchCache("Audio73834_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		activity.audioCacheService = null;
	}
}
