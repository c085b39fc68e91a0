/*
 * Compares each playlist item's cache entry with what the player and audio service report, off the
 * UI thread, and refreshes the list only if an entry changed. Without an audio service it only
 * clears cached flags the player no longer confirms; with one it also starts queued downloads and
 * sets playing, streaming, paused or stopped status. The player field must be assigned before
 * execute, because the constructor leaves it null.
 */
package com.torvevio.cheb.hasni;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cached items' states in line with the player's current playback
final class CacheSyncTask2 extends AsyncTask
{
	Audio73836 player;
	
	CacheSyncTask2() {}

	protected final Object doInBackground(Object params[])
	{
		boolean changed = false;
		// Without a playlist or cache service nothing is checked and the task returns false.
		if(player.playlist != null && player.audioCacheService != null) 
		{
			boolean downloadAllowed = ConnectivityChecks.isPreloadEnabled();
			if(player.audioService == null) 
			{				
				int count = player.playlist.size();
				// Testing isCancelled here stops the scan between items once the task is
				// cancelled.
				for(int i = 0; i < count && !isCancelled(); i++) 
				{
					AudioItem item = player.playlist.getItem(i);
					if(item != null) 
					{
						String key = item.getUri();
						if(player.audioCacheService.contains(key) && player.audioCacheService.getItem(key).isCached() && !player.isCached(key)) 
						{
							player.audioCacheService.setCached(key, false);
							changed = true;
						}
					}
				}
			} 
			else 
			{
				boolean isServicePlaylist = player.playlist.isSameAs(player.audioService.getPlaylist());
				AudioItem currentItem;
				if(isServicePlaylist)
					currentItem = player.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				int count = player.playlist.size();
				for(int i = 0; i < count && !isCancelled(); i++) 
				{
					AudioItem item = player.playlist.getItem(i);
					if(item != null) 
					{
						String key = item.getUri();
						boolean isCurrent = item.isSameAs(currentItem);
						if(player.audioCacheService.contains(key)) 
						{
							CacheItem cacheItem = player.audioCacheService.getItem(key);
							if(cacheItem.isCached() && !player.isCached(key)) 
							{
								player.audioCacheService.setCached(key, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// A queued entry starts downloading only if the preload check allows
							// it and the item is cacheable and not a live stream; starting a
							// download does not set changed.
							if(downloadAllowed && state == CacheState.QUEUED) 
							{
								if(item.isCacheable() && !item.getType().isLiveStream())
									player.audioCacheService.download(item.getUri(), false, false);
							} 
							else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isServicePlaylist || !isCurrent)) 
							{
								// An entry still PLAYING or STREAMING that is not the service's
								// current item is reset to STOPPED.
								player.audioCacheService.setStatus(key, CacheState.STOPPED);
								changed = true;
							}
						}
						// Only the current item of the service's own playlist gets a live status:
						// playing and streaming gives STREAMING, playing otherwise gives PLAYING,
						// paused gives PAUSED, and any other state leaves it as is.
						if(isServicePlaylist && isCurrent) 
						{
							if(player.audioService.isPlaying()) 
							{
								if(player.audioService.isStreaming()) 
								{
									player.audioCacheService.setStatus(key, CacheState.STREAMING);
									changed = true;
								} 
								else 
								{
									player.audioCacheService.setStatus(key, CacheState.PLAYING);
									changed = true;
								}
							} 
							else if(player.audioService.isPaused()) 
							{
								player.audioCacheService.setStatus(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}

			}
		}
		return changed;
	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean)result;
		// Skips the adapter refresh when the task was cancelled or no entry changed.
		if(!isCancelled() && changed)
		{
			BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
