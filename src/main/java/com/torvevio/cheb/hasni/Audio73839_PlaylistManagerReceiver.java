package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Listener for playlist manager operations*/
public class Audio73839_PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio73839 fragment;

	public Audio73839_PlaylistManagerReceiver(Audio73839 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.torvevio.cheb.hasni.Audio73839.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean updateService = (fragment.audioService != null)
			&& (fragment.audioService.getPlaylist() == null || fragment.audioService.getPlaylist().isSameAs(fragment.playlist));
			RepeatMode repeatMode = fragment.getRepeatMode();
			PlaybackOrder playbackOrder = fragment.getPlaybackOrder();
			Playlist newPlaylist = Audio73839_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				fragment.playlist = newPlaylist;
				// Reapply the player's sequencing settings to the new playlist:
				fragment.playlist.setRepeatMode(repeatMode);
				fragment.playlist.setPlaybackOrder(playbackOrder);
				fragment.setPlaylistAdapter(fragment.playlist);
				fragment.createListAdapter(fragment.getListView());
				fragment.updateModeIndicators();
				fragment.onPlaylistLoaded();
				if (updateService) {
					fragment.audioService.setPlaylist(fragment.playlist);
					fragment.audioService.refreshPlaylist();
				}
				fragment.refreshTrackInfo();
				if ((fragment.audioService != null) && fragment.isPlayingCurrentPlaylist() && fragment.audioService.getState() == PlayerState.Paused)
					fragment.startBlinking();
				fragment.refreshCacheStatus();
			}
		} else if ("com.torvevio.cheb.hasni.Audio73839.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			fragment.onPlaylistNotLoaded();
		} else if ("com.torvevio.cheb.hasni.Audio73839.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updateService = (fragment.audioService != null)
			&& (fragment.audioService.getPlaylist() == null || fragment.audioService.getPlaylist().isSameAs(fragment.playlist));
			RepeatMode repeatMode = fragment.getRepeatMode();
			PlaybackOrder playbackOrder = fragment.getPlaybackOrder();
			Playlist newPlaylist = Audio73839_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				fragment.playlist = newPlaylist;
				// Reapply the player's sequencing settings to the new playlist:
				fragment.playlist.setRepeatMode(repeatMode);
				fragment.playlist.setPlaybackOrder(playbackOrder);
				fragment.setPlaylistAdapter(fragment.playlist);
				fragment.createListAdapter(fragment.getListView());
				fragment.updateModeIndicators();
				if (updateService) {
					fragment.audioService.setPlaylist(fragment.playlist);
					fragment.audioService.refreshPlaylist();
				}
				fragment.refreshCacheStatus();
			}
			fragment.onExpandingFinished();
		} else if ("com.torvevio.cheb.hasni.Audio73839.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Saving needs no handling here.
		} else if ("com.torvevio.cheb.hasni.Audio73839.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						fragment.onExpandingFinished();
						break;
					default:
						break;
				}
			}
		}
	}
}
