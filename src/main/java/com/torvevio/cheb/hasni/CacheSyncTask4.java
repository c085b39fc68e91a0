package com.torvevio.cheb.hasni;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs the cache state of the tracks of Audio73834 in the background: clears the cached flag of files
 * that are gone, downloads queued tracks when preloading is allowed, and marks the track the service
 * plays; refreshes the rows when something changed.
 */
final class CacheSyncTask4 extends AsyncTask<Object, Void, Boolean> {
	Audio73834 activity;

	@Override
	protected Boolean doInBackground(Object... params) {
		boolean changed = false;
		AudioCacheService cacheService = activity.audioCacheService;
		if ((activity.playlist != null) && (cacheService != null)) {
			boolean preloadMode = ConnectivityChecks.isPreloadEnabled();
			AudioService audioService = activity.audioService;
			// With no player bound this is false, so the status block below never dereferences the
			// service.
			boolean playlistCurrent = (audioService != null) && activity.playlist.isSameAs(audioService.getPlaylist());
			AudioItem current = playlistCurrent ? audioService.getCurrentItem() : AudioItem.empty();
			int count = activity.playlist.size();

			// Stops at the first cancellation check; the changes made so far remain.
			for (int i = 0; (i < count) && !isCancelled(); i++) {
				AudioItem item = activity.playlist.getItem(i);
				if (item != null) {
					String id = item.getUri();
					boolean isCurrent = item.isSameAs(current);

					if (cacheService.contains(id)) {
						CacheItem cacheItem = cacheService.getItem(id);
						if (cacheItem.isCached()) {
							if (!activity.isCached(id)) {
								cacheService.setCached(id, false);
								changed = true;
							}
						}

						CacheState itemState = cacheItem.getState();
						// Without the player, queued tracks are not downloaded and playing states
						// are not stopped.
						if (audioService == null) {
							// only the cached flags are synced without the player
						} else if (preloadMode && (itemState == CacheState.QUEUED)) {
							if (item.isCacheable() && !item.getType().isLiveStream()) {
								cacheService.download(id, false, false);
							}
						} else if ((itemState == CacheState.PLAYING) || (itemState == CacheState.STREAMING)) {
							if (!playlistCurrent || !isCurrent) {
								cacheService.setStatus(id, CacheState.STOPPED);
								changed = true;
							}
						}
					}

					if (playlistCurrent && isCurrent) {
						if (audioService.isPlaying()) {
							// A streamed track is marked STREAMING; one played from a file is
							// marked PLAYING.
							cacheService.setStatus(id, audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
							changed = true;
						} else if (audioService.isPaused()) {
							cacheService.setStatus(id, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			}
		}

		return Boolean.valueOf(changed);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The rows are refreshed only when the task was not cancelled and something changed.
		if (!isCancelled() && result) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
