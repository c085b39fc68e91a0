/*
 * Applies playlist manager broadcasts to the player activity. On a loaded or expanded playlist it
 * takes the manager's current playlist and reapplies the saved repeat mode and playback order. It
 * then pushes the playlist to the service, list and mode indicators, and hands it back to the
 * service only when the service had none or the same one. A failed load starts expansion, and the
 * end of expansion or an expansion error hides the progress action.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/********************************************************************************
	* Broadcast receiver for handling notifications from playlist manager service
	* 
	*/
	public class Audio73832_PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio73832 activity;
			
		/**
		 * Class constructor.
		 * @param activity Instance of the player activity.
		 */
			
		public Audio73832_PlaylistManagerReceiver(Audio73832 activity) {
			this.activity = activity;
		}
			
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
				
			// If playlist manager service notifies that an local playlist was loaded
			if ("com.torvevio.cheb.hasni.Audio73832.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before activity.playlist is replaced, because it compares against the
				// old playlist. For example, if the service holds playlist A and the activity
				// holds A, the result is true; if the service holds B, it is false and the service
				// keeps B.
				boolean serviceUpdated = (activity.audioService != null) && 
						((activity.audioService.getPlaylist() == null) || 
						activity.audioService.getPlaylist().isSameAs(activity.playlist)); 
				
				// Saved settings are reapplied because the playlist object from the manager
				// replaces the activity's playlist along with its modes.
				RepeatMode repeatMode = activity.loadRepeatMode();
				PlaybackOrder playOrder = activity.loadPlaylistMode();
				
				final Playlist tmpPlaylist = Audio73832_PlaylistManager.getCurrentPlaylist();
				// If the manager has no current playlist, nothing on the activity changes.
				if (tmpPlaylist != null) {
					activity.playlist = tmpPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaybackOrder(playOrder);
					activity.updateServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.updateModeIndicators();
					activity.savePlaylist();
					if (serviceUpdated) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					activity.updateSeekBar();
					// Blinking resumes only when the service exists, the activity is playing a
					// playlist and the service is paused.
					if (activity.audioService != null && activity.isPlayingPlaylist() && 
							activity.audioService.getState() == PlayerState.Paused) 
					{
						activity.startBlinking();
					}
					activity.refreshPlaylistDisplay();
				}
			}
			// If playlist manager service notifies that an local playlist could not be loaded
			else if ("com.torvevio.cheb.hasni.Audio73832.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When loading fails, the activity is asked to expand the playlist instead.
				activity.expandPlaylist();
			}
			// If playlist manager service notifies that an local playlist was expanded
			else if ("com.torvevio.cheb.hasni.Audio73832.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean serviceUpdated = (activity.audioService != null) && 
						((activity.audioService.getPlaylist() == null) || 
						activity.audioService.getPlaylist().isSameAs(activity.playlist)); 
				
				RepeatMode repeatMode = activity.loadRepeatMode();
				PlaybackOrder playOrder = activity.loadPlaylistMode();
				
				final Playlist playlist = Audio73832_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaybackOrder(playOrder);
					activity.updateServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.updateModeIndicators();
					if (serviceUpdated) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					activity.refreshPlaylistDisplay();
				}
				
				// Runs whether or not the manager returned a playlist, so the progress action is
				// hidden even when the result is null.
				activity.hideProgressAction();
			}
			// If playlist manager service notifies that an local playlist was saved
			else if ("com.torvevio.cheb.hasni.Audio73832.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.torvevio.cheb.hasni.Audio73832.PlaylistManager.broadcast.ERROR".equals(action)) {
				String str = intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS");
				if (str != null) {
					// The status extra must name a PlaylistStatus constant, or valueOf throws;
					// only ERROR_EXPANDING acts, by hiding the progress action.
					PlaylistStatus status = PlaylistStatus.valueOf(str);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					default:
						break;
					}
				}
			}
		}
	}
