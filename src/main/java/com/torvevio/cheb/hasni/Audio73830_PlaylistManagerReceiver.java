/*
 * Applies the playlist manager's broadcasts to an Audio73830 screen. Loaded and expanded results
 * both take the manager's current playlist, restore the screen's repeat and order settings on it,
 * and pass it to the screen's service reconciler. They then rebuild the list adapter and mode
 * indicators, and give the list to the service when the service had none or was on the screen's
 * old list. A not-loaded result starts an expansion. An expanded result or an expanding error
 * hides the screen's progress display.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73830_PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio73830 activity;

	public Audio73830_PlaylistManagerReceiver(
			Audio73830 audio73830) {
		super();
		activity = audio73830;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.torvevio.cheb.hasni.Audio73830.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Evaluated before activity.playlist is swapped, so it tells whether the service was
			// playing the list this screen had until now.
			boolean updateService = (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().isSameAs(
									activity.playlist)));
			// Read before the swap and reapplied, so the loaded list keeps the settings the screen
			// shows.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaybackOrder playbackOrder = activity.getPlaylistMode();

			Playlist playlist = Audio73830_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();
				activity.savePlaylist();
				if (updateService) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateSeekBar();
				// Blinking restarts only for a paused service on this screen's list, matching how
				// the audio receiver treats Paused.
				if (activity.audioService != null
						&& activity.isPlayingCurrentPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startBlinking();
				}
				activity.updateForCacheState();
			}
		}

		else if ("com.torvevio.cheb.hasni.Audio73830.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
		}

		else if ("com.torvevio.cheb.hasni.Audio73830.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean updateService = (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().isSameAs(
									activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaybackOrder playbackOrder = activity.getPlaylistMode();

			Playlist playlist = Audio73830_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();
				if (updateService) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateForCacheState();
			}
			// Hidden whether or not the manager produced a playlist.
			activity.hideProgress();
		}

		else if ("com.torvevio.cheb.hasni.Audio73830.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		}

		else if ("com.torvevio.cheb.hasni.Audio73830.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusName = intent
					.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws on an unknown status name; every status other than
				// ERROR_EXPANDING falls to the empty default.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}

	}
}
