/*
 * Runs in the background to reconcile the cache service's records for Audio73830's playlist with
 * actual state. Every item whose record claims a cached file that isCachedLocally cannot find gets
 * its cached flag cleared. While an audio service is bound, the task also does three things:
 * preload mode starts downloads for queued items, PLAYING or STREAMING records that are no longer
 * current become STOPPED, and the current item is marked STREAMING, PLAYING or PAUSED. The Boolean
 * result tells onPostExecute whether to redraw the list.
 */
package com.torvevio.cheb.hasni;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskB extends AsyncTask<Object, Void, Boolean> {
    /**
     * Has to be assigned before execute(), since doInBackground reads its fields with no null
     * check.
     */
    Audio73830 activity;

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean changed = false;
        // With no playlist or no cache service the task does nothing and returns false.
        if (activity.playlist != null && activity.cacheService != null) {
            boolean preloadMode = ConnectivityChecks.isPreloadEnabled();
            
            if (activity.audioService != null) {
                // The service's current item only matters when it plays this very playlist.
                // Otherwise the comparison runs against AudioItem.empty() and no item is current.
                boolean playlistCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem current = playlistCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                
                for (int i = 0; i < count; i++) {
                    // The cancel check sits at the top of each iteration, so a cancelled run stops
                    // early and keeps the changes made so far.
                    if (isCancelled()) {
                        break;
                    }
                    
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = item.isSameAs(current);
                        
                        if (activity.cacheService.contains(id)) {
                            CacheItem cacheItem = activity.cacheService.getItem(id);
                            if (cacheItem.isCached()) {
                                // Example: the cache reports the item cached, isCachedLocally
                                // finds no file, so the record is reset and changed becomes true.
                                if (!activity.isCachedLocally(id)) {
                                    activity.cacheService.setCached(id, false);
                                    changed = true;
                                }
                            }
                            
                            CacheState itemState = cacheItem.getState();
                            // A QUEUED item in preload mode is downloaded if it is cacheable and
                            // not a live stream. That path skips the stale-state check and does
                            // not set changed.
                            if (preloadMode && itemState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    activity.cacheService.download(item.getUri(), false, false);
                                }
                            } else {
                                if (itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) {
                                    // Example: with item A current, an item B still marked
                                    // STREAMING is reset to STOPPED; when the service plays
                                    // another playlist, every such item is reset.
                                    if (!playlistCurrent || !isCurrent) {
                                        activity.cacheService.setStatus(id, CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                        
                        // Applied even if the cache had no record for this id. When the service is
                        // neither playing nor paused, the status stays as it was.
                        if (playlistCurrent && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(id, CacheState.STREAMING);
                                } else {
                                    activity.cacheService.setStatus(id, CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound audio service only cached flags are checked, and states are left
                // as they are.
                int count = activity.playlist.size();
                
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (activity.cacheService.contains(id)) {
                            CacheItem cacheItem = activity.cacheService.getItem(id);
                            if (cacheItem.isCached()) {
                                if (!activity.isCachedLocally(id)) {
                                    activity.cacheService.setCached(id, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return Boolean.valueOf(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A cancelled run skips the UI update, and an unchanged cache skips the redraw as well.
        if (!this.isCancelled()) {
            if (result) {
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
