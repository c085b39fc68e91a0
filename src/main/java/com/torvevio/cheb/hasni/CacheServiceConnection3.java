/*
 * Binds the player to the cache service: on connect it stores the service, marks it bound and
 * points it at this player's own cache file; on disconnect it clears both fields.
 */
package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connection to the AudioCacheService
final class CacheServiceConnection3 implements ServiceConnection
{
	final Audio73837 player;

	CacheServiceConnection3(Audio73837 audio) {
		player = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast expects a ServiceBinder wrapping an AudioCacheService; any other binder throws
		// ClassCastException.
		player.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        player.cacheBound = true;        
        player.audioCacheService.switchCache("Audio73837_cache.dat");             
        
	}

	public final void onServiceDisconnected(ComponentName name) {           
		player.cacheBound = false;                          
        player.audioCacheService = null;            

	}
}
