/*
 * Background task that walks an Audio73839 playlist and brings each item's entry in the audio
 * cache service in line with the live playback service. doInBackground returns a Boolean "changed"
 * that onPostExecute reads on completion, and only a true result that was not cancelled refreshes
 * the list adapter. Download requests for queued items are issued along the way but do not count
 * as a change.
 */
package com.torvevio.cheb.hasni;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Raw AsyncTask: the params array is ignored and the result is always a Boolean.
 */
final class CacheRefreshTask2 extends AsyncTask {
    /**
     * Assigned by the creator before execute; it is dereferenced without a null check.
     */
    Audio73839 audio;

    protected final Object doInBackground(Object[] params) {
        String key;
        boolean changed = false;
        // With no playlist, or no cache service, there is nothing to reconcile, and both paths end
        // in returning false.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            if (this.audio.playlist == null) return changed;
        } else {
            // Read once per run; it decides whether QUEUED items get their download request issued
            // again.
            boolean queueEnabled = ConnectivityChecks.isPreloadEnabled();
            if (this.audio.audioService != null) {
                AudioItem currentItem;
                // When the service plays a different playlist, AudioItem.empty() stands in for the
                // current item; whether it matches does not matter, because isCurrentPlaylist is
                // false and every non-current check below already treats each item as not current.
                boolean isCurrentPlaylist = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
                if (isCurrentPlaylist) {
                    currentItem = this.audio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = this.audio.playlist.size();
                boolean updated = false;
                int i = 0;
                // Cancellation is checked before each item, so a cancel stops the walk midway and
                // leaves the changes already sent to the cache service in place.
                while (i < count && !this.isCancelled()) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        key = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        // Only keys the cache service already knows get their cached flag or stale
                        // play state touched here.
                        if (this.audio.audioCacheService.contains(key)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(key);
                            // Any cached entry that isCacheProtected does not exempt loses its
                            // cached flag.
                            if (cacheItem.isCached() && !this.audio.isCacheProtected(key)) {
                                this.audio.audioCacheService.setCached(key, false);
                                updated = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A QUEUED item with preload on is downloaded again unless it is not
                            // cacheable or is a live stream; with preload off, QUEUED matches
                            // neither branch and is left alone.
                            if (queueEnabled && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // PLAYING or STREAMING on anything other than the service's
                                // current item is stale and is reset to STOPPED.
                                if (!isCurrentPlaylist || !isCurrent) {
                                    this.audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }
                        // The current item takes its status from the service even if contains was
                        // false above. For example, playing and not streaming sets PLAYING and
                        // marks a change. A service that is neither playing nor paused leaves the
                        // status as it was.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    this.audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                    ++i;
                }
                changed = updated;
                return changed;
            } else {
                // Without a playback service, only the cached flags are cleared; play states and
                // downloads are not touched.
                int count = this.audio.playlist.size();
                boolean updated = false;
                int i = 0;
                while (i < count && !this.isCancelled()) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    // The && order makes sure getItem is only called for a key that contains has
                    // confirmed.
                    if (item != null && this.audio.audioCacheService.contains(key = item.getUri()) && this.audio.audioCacheService.getItem(key).isCached() && !this.audio.isCacheProtected(key)) {
                        this.audio.audioCacheService.setCached(key, false);
                        updated = true;
                    }
                    ++i;
                }
                changed = updated;
                return changed;
            }
        }
        return changed;
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // Runs on the UI thread; the adapter can be null when no list adapter is set yet.
        if (!this.isCancelled() && changed) {
            BaseAdapter baseAdapter = (BaseAdapter)this.audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
