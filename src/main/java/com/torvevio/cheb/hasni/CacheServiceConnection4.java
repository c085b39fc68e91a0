/*
 * ServiceConnection that gives an Audio73842 activity its bound cache service. On connect it
 * stores the service, sets cacheBound and points the service at this screen's cache file; on
 * disconnect it clears both, so later code must handle a null audioCacheService.
 */
package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Audio73842 audio;

    CacheServiceConnection4(Audio73842 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast assumes the binder handed over is a ServiceBinder.
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.audio.cacheBound = true;
        // The switch follows the binding directly, so the cache file is selected before any other
        // use by this activity.
        this.audio.audioCacheService.switchCache("Audio73842_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.cacheBound = false;
        this.audio.audioCacheService = null;
    }
}
