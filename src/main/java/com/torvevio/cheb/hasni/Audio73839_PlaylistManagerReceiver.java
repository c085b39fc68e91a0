/*
 * Applies playlist manager results to the Audio73839 screen. When a playlist is loaded or
 * expanded, the manager's current playlist replaces the screen's, keeps the screen's repeat mode
 * and playback order, and is rebound to the list. It is pushed to the audio service only if the
 * service had no playlist or one that isSameAs the screen's. A failed load hands off to
 * onPlaylistNotLoaded, and both finished and failed expansion call onExpandingFinished.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Listener for playlist manager operations*/
public class Audio73839_PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio73839 activity;

	public Audio73839_PlaylistManagerReceiver(Audio73839 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.torvevio.cheb.hasni.Audio73839.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Evaluated before the screen's playlist is replaced; afterwards isSameAs would
			// compare the service's playlist with the new one instead of the old.
			boolean updateService = (activity.audioService != null)
			&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaybackOrder playbackOrder = activity.getPlaybackOrder();
			Playlist newPlaylist = Audio73839_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the screen, the service and the cache status
			// untouched.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				// Reapply the player's sequencing settings to the new playlist:
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				activity.setPlaylistAdapter(activity.playlist);
				activity.createListAdapter(activity.getListView());
				activity.updateModeIndicators();
				activity.onPlaylistLoaded();
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.refreshTrackInfo();
				// Restores the paused blink, but only while the service is playing this playlist.
				if ((activity.audioService != null) && activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlayerState.Paused)
					activity.startBlinking();
				activity.refreshCacheStatus();
			}
		} else if ("com.torvevio.cheb.hasni.Audio73839.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.onPlaylistNotLoaded();
		} else if ("com.torvevio.cheb.hasni.Audio73839.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same check as in the loaded case, also taken before the swap.
			boolean updateService = (activity.audioService != null)
			&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaybackOrder playbackOrder = activity.getPlaybackOrder();
			Playlist newPlaylist = Audio73839_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				// Reapply the player's sequencing settings to the new playlist:
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				activity.setPlaylistAdapter(activity.playlist);
				activity.createListAdapter(activity.getListView());
				activity.updateModeIndicators();
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.refreshCacheStatus();
			}
			// Runs whether or not a playlist came back, so the expansion is ended either way.
			activity.onExpandingFinished();
		} else if ("com.torvevio.cheb.hasni.Audio73839.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Saving needs no handling here.
		} else if ("com.torvevio.cheb.hasni.Audio73839.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws for a status name outside PlaylistStatus; only ERROR_EXPANDING
				// gets handled.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						activity.onExpandingFinished();
						break;
					default:
						break;
				}
			}
		}
	}
}
