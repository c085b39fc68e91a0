/*
 * Walks the activity's playlist on a worker thread and brings each item's cache entry in line with
 * the player. It clears cached flags that no longer validate, starts downloads of queued items
 * when preloading is on, stops stale active entries and marks the current item as streaming,
 * playing or paused. The walk returns whether any entry changed, and only then is the list adapter
 * told to redraw. The activity field has no constructor, so it must be set before execute, as both
 * methods dereference it.
 */
package com.torvevio.cheb.hasni;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** evaluates cache and playback state for listed items on a worker thread
 * and refreshes the list adapter when anything changed. */
final class CacheRefreshTask extends AsyncTask<Object, Object, Object> {
    Audio73826 activity;

    @Override
    protected Object doInBackground(Object[] params) {
        boolean updated = false;
        // Without a playlist or a bound cache service nothing is checked and the result is false.
        if (activity.playlist != null && activity.cacheService != null) {
            // Read once per run, so a change in the preload setting mid-walk only takes effect on
            // the next run.
            boolean preloadEnabled = ConnectivityChecks.isPreloadEnabled();

            if (activity.audioService != null) {
                boolean currentInPlaylist =
                        activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // The empty placeholder is harmless here: every later use of isCurrentItem is also
                // gated on currentInPlaylist.
                AudioItem currentItem = currentInPlaylist
                        ? activity.audioService.getCurrentItem()
                        : AudioItem.empty();

                int size = activity.playlist.size();
                for (int i = 0; i < size; i++) {
                    // Cancelling stops the walk early but keeps changes already made, and the
                    // partial result is still returned.
                    if (isCancelled()) break;

                    AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem == null) continue;

                    String itemUrl = audioItem.getUri();
                    boolean isCurrentItem = audioItem.isSameAs(currentItem);

                    if (activity.cacheService.contains(itemUrl)) {
                        CacheItem cacheItem =
                                activity.cacheService.getItem(itemUrl);

                        // drop cached entries that are no longer valid
                        if (cacheItem.isCached()) {
                            // Only the cached flag is cleared; the entry itself stays in the cache
                            // service.
                            if (!activity.isCacheValid(itemUrl)) {
                                activity.cacheService.setCached(itemUrl, false);
                                updated = true;
                            }
                        }

                        // The state is read after the validity check, so an invalidated entry can
                        // still be queued or active below.
                        CacheState cacheState = cacheItem.getState();
                        // When preloading is off a queued item falls to the else branch, where
                        // QUEUED matches neither active state, so nothing happens to it.
                        if (preloadEnabled
                                && cacheState == CacheState.QUEUED) {
                            // queued item: start fetching it
                            if (audioItem.isCacheable()
                                    && !audioItem.getType().isLiveStream()) {
                                // Starting a download does not set updated, so it alone does not
                                // redraw the list.
                                activity.cacheService.download(
                                        audioItem.getUri(),
                                        false, false);
                            }
                        } else {
                            // only the current item may stay marked as active
                            if (cacheState == CacheState.PLAYING
                                    || cacheState == CacheState.STREAMING) {
                                // Example: if the service moved from item 2 to item 5, item 2
                                // still reads PLAYING here and is set to STOPPED.
                                if (!(currentInPlaylist && isCurrentItem)) {
                                    activity.cacheService.setStatus(itemUrl,
                                            CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }
                    }

                    // This runs whether or not the item has a cache entry; if the player is
                    // neither playing nor paused its status is left unchanged.
                    if (currentInPlaylist && isCurrentItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(itemUrl,
                                        CacheState.STREAMING);
                            } else {
                                activity.cacheService.setStatus(itemUrl,
                                        CacheState.PLAYING);
                            }
                            updated = true;
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setStatus(itemUrl,
                                    CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            } else {
                // With no bound player nothing can be active, so only the validity pass runs.
                int size = activity.playlist.size();
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) break;

                    AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem == null) continue;

                    String itemUrl = audioItem.getUri();
                    // no active player: only drop invalid cached entries
                    if (activity.cacheService.contains(itemUrl)) {
                        CacheItem cacheItem =
                                activity.cacheService.getItem(itemUrl);
                        if (cacheItem.isCached()) {
                            if (!activity.isCacheValid(itemUrl)) {
                                activity.cacheService.setCached(itemUrl, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
        }
        // Autoboxed to Boolean, which onPostExecute casts back.
        return updated;
    }

    /**
     * Nothing is refreshed on cancellation; onPostExecute also re-checks isCancelled.
     */
    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast matches doInBackground, which always returns a boolean.
        Boolean updated = (Boolean) result;
        if (!isCancelled() && updated) {
            BaseAdapter adapter =
                    (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
