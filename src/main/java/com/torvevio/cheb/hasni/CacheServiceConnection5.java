package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Configures activity's connection for AudioCacheService. */
final class CacheServiceConnection5 implements ServiceConnection
{
	final AudioActivity audio;

	CacheServiceConnection5(AudioActivity audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder)
	{
		audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		audio.cacheBound = true;
		audio.cacheService.switchCache("Audio73826_cache.dat");
		AudioActivity.access$4600();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		audio.cacheBound = false;
		AudioActivity.access$7400(audio);
		AudioActivity.access$4600();
	}
}
