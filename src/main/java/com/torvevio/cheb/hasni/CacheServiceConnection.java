/*
 * Stores the bound cache service on the activity, marks it bound and switches it to the activity's
 * own cache file. On disconnect it clears the bound flag and the activity's cache state.
 */
package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** connection to the cache service; loads the persisted cache state. */
final class CacheServiceConnection implements ServiceConnection {
    private final Audio73828 activity;

    CacheServiceConnection(Audio73828 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder)
                .getService();
        activity.cacheServiceBound = true;
        // This must follow the assignment above, since it calls through activity.cacheService.
        activity.cacheService.switchCache("Audio73828_cache.dat");

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        // Clears the state loaded from the service so nothing stale is shown.
        activity.clearCacheState();
    }
}
