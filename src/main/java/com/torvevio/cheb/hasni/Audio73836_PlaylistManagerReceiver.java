/*
 * Takes the Audio73836 playlist manager's broadcasts and adopts the playlist the manager publishes
 * through getCurrentPlaylist. On a load or an expansion it first decides whether to hand the
 * playlist to the player, testing against the owner's old playlist before that field is replaced.
 * It then puts the user's stored repeat and playback modes on the new playlist, syncs it to the
 * service, rebuilds the list and mode icons, and refreshes cache status. A load also saves the
 * playlist and restores the seek bar and blinking. A not-loaded broadcast starts an expansion, and
 * a finished or failed expansion hides the progress indicator.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73836_PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio73836 owner;
	
    public Audio73836_PlaylistManagerReceiver(final Audio73836 owner) {
		super();
		
        this.owner = owner;
	}

    @Override
	public void onReceive(final Context context, final Intent intent) {
    	// Set only by the loaded and expanded branches; it must be computed before owner.playlist
    	// is replaced, because the test compares the player's playlist with the old one.
    	boolean playAfterChanging = false;
		final String action = intent.getAction();
		if ("com.torvevio.cheb.hasni.Audio73836.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Only play if the player has no playlist or holds the current one
			playAfterChanging = this.owner.audioService != null
					&& (this.owner.audioService.getPlaylist() == null
					|| this.owner.audioService.getPlaylist().isSameAs(this.owner.playlist));
			
			// Preserve user-selected modes
			RepeatMode repeatMode = this.owner.getRepeatMode();
			PlaybackOrder playbackOrder = this.owner.getPlaylistMode();
			// Loaded playlist from shared static reference defined by
			// playlist manager
			Playlist loadedPlaylist = Audio73836_PlaylistManager.getCurrentPlaylist();
			// A null playlist skips the whole adoption, including saving, with no message.
			if (loadedPlaylist != null) {
				this.owner.playlist = loadedPlaylist;
				// Use selected mode settings
				this.owner.playlist.setRepeatMode(repeatMode);
				this.owner.playlist.setPlaybackOrder(playbackOrder);
				
				this.owner.syncServicePlaylist(this.owner.playlist);
				this.owner.updatePlaylistAdapter(this.owner.getListView());
				
				this.owner.updateModeIndicators();
				
				this.owner.savePlaylist();
				
				// The playlist is handed to the player only when the player had none or was
				// already on this screen's previous playlist; a player on another playlist keeps
				// it.
				if (playAfterChanging) {
					this.owner.audioService.setPlaylist(this.owner.playlist);
					this.owner.audioService.refreshPlaylist();
				}
				
				this.owner.updateSeekBar();
				// Blinking restarts only for a bound service, an active playlist and a Paused
				// state; the empty branches end the checks early.
				if (this.owner.audioService == null) {
				} else if (!this.owner.isPlaylistActive()) {
				} else if (this.owner.audioService.getState() == PlayerState.Paused) {
					this.owner.startBlinking();
				}
				// Rows may now stand for different items, so cache status is recomputed for the
				// new playlist.
				this.owner.refreshCacheStatus();
			}
		} else if ("com.torvevio.cheb.hasni.Audio73836.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Try to expand the playlist now
			this.owner.expandPlaylist();
		} else if ("com.torvevio.cheb.hasni.Audio73836.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Only play if the player has no playlist or holds the current one
			playAfterChanging = this.owner.audioService != null
					&& (this.owner.audioService.getPlaylist() == null
					|| this.owner.audioService.getPlaylist().isSameAs(this.owner.playlist));
			// Preserve user-selected modes
			RepeatMode repeatMode = this.owner.getRepeatMode();
			PlaybackOrder playbackOrder = this.owner.getPlaylistMode();
			// Get expanded playlist from shared static reference defined by
			// playlist manager
			Playlist expandedPlaylist = Audio73836_PlaylistManager.getCurrentPlaylist();
			// Unlike a load, an expansion neither saves the playlist nor touches the seek bar.
			if (expandedPlaylist != null) {
				this.owner.playlist = expandedPlaylist;
				// Use selected mode settings
				this.owner.playlist.setRepeatMode(repeatMode);
				this.owner.playlist.setPlaybackOrder(playbackOrder);
				
				// Apply updated playlist
				this.owner.syncServicePlaylist(this.owner.playlist);
				this.owner.updatePlaylistAdapter(this.owner.getListView());
				
				this.owner.updateModeIndicators();
				
				if (playAfterChanging) {
					this.owner.audioService.setPlaylist(this.owner.playlist);
					this.owner.audioService.refreshPlaylist();
				}
				
				this.owner.refreshCacheStatus();
			}
			// Sits outside the null check, so the indicator is hidden even when no expanded
			// playlist was published.
			this.owner.hideProgressIndicator();
		} else if ("com.torvevio.cheb.hasni.Audio73836.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.torvevio.cheb.hasni.Audio73836.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusValue = intent.getStringExtra(
					"com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS");
			// A missing status is ignored; only ERROR_EXPANDING has an effect, the same one as a
			// finished expansion.
			if (statusValue != null) {
				PlaylistStatus s = PlaylistStatus.valueOf(statusValue);
				switch (s) {
				case ERROR_EXPANDING:
					this.owner.hideProgressIndicator();
					break;
				default:
					break;
				}
			}
		}
	}
}
