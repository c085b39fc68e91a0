/*
 * Links the player with the cache service: connecting stores the service, sets the bound flag and
 * switches to this player's cache file, while disconnecting clears the flag and the reference.
 */
package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// AudioCacheService connection
final class CacheServiceConnectionAlt implements ServiceConnection
{
	final Audio73839 player;

	CacheServiceConnectionAlt(Audio73839 audio) {
		player = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// Any binder that is not a ServiceBinder holding an AudioCacheService makes this cast
		// throw ClassCastException.
		player.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        player.cacheBound = true;        
        player.audioCacheService.switchCache("Audio73839_cache.dat");             
        
	}

	public final void onServiceDisconnected(ComponentName name) {           
		player.cacheBound = false;                          
        player.audioCacheService = null;            

	}
}
