/*
 * Service callback that stores the bound AudioCacheService in the activity, marks it bound and
 * switches it to the activity's named cache file; on disconnect both the flag and the reference
 * are cleared.
 */
package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Configures activity's connection for AudioCacheService. */
final class CacheServiceConnection5 implements ServiceConnection
{
	final Audio73826 audio;

	CacheServiceConnection5(Audio73826 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder)
	{
		audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		audio.cacheBound = true;
		audio.cacheService.switchCache("Audio73826_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		audio.cacheBound = false;
		audio.cacheService = null;
	}
}
