/*
 * Hands the bound cache service to the screen once the connection is up and takes it back when the
 * connection is lost, with the bound flag following both events.
 */
package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection of Audio73832 to AudioCacheService; switches the service to the screen's cache file. */
final class CacheServiceConnection6 implements ServiceConnection {
    final Audio73832 activity;

    CacheServiceConnection6(Audio73832 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.cacheService = (AudioCacheService) binder.getService();
        activity.cacheBound = true;
        // This runs only after the reference and flag are set, so the screen can use the service
        // as soon as it has its own cache file name.
        activity.cacheService.switchCache("Audio73832_cache.dat");
    }

    /**
     * Android calls this when the service's process goes away, not on unbind, so the screen has no
     * cache service until the next connection.
     */
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        activity.cacheService = null;
    }
}
