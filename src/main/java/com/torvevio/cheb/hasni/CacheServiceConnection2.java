/*
 * Hands the bound AudioCacheService to Audio73830 and points it at this activity's cache file. On
 * disconnect it clears both the bound flag and the reference, so code that null-checks
 * cacheService stops using it.
 */
package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio73830 activity;

    CacheServiceConnection2(Audio73830 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.cacheService = (AudioCacheService) binder.getService();
        activity.cacheBound = true;
        // switchCache runs right after binding, so every later cache call from this activity works
        // on the "Audio73830_cache.dat" file.
        activity.cacheService.switchCache("Audio73830_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        activity.cacheService = null;
    }
}
