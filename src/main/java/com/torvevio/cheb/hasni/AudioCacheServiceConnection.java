/*
 * Binds the Audio73836 screen to AudioCacheService. On connect it stores the service, sets
 * cacheBound and switches to the screen's cache file, and on disconnect it clears both fields.
 */
package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection of Audio73836 to the AudioCacheService; loads the screen's cache file. */
final class AudioCacheServiceConnection implements ServiceConnection
{
	final Audio73836 player;

	AudioCacheServiceConnection(Audio73836 audio) {
		player = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		player.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        player.cacheBound = true;
        player.audioCacheService.switchCache("Audio73836_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name) {
		player.cacheBound = false;
        player.audioCacheService = null;
	}
}
