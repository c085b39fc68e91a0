/*
 * Applies results of the playlist manager's background work to the owner screen. On a loaded or
 * expanded result it adopts the manager's current playlist and gives it the owner's repeat mode
 * and playback order. It then refreshes the list and indicators and passes the playlist to the
 * player service when that service holds none or the same one. A not-loaded result asks the owner
 * to expand instead. Successful, empty or failed expansion ends with onExpansionFinished.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73837_PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio73837 owner;
	public Audio73837_PlaylistManagerReceiver(Audio73837 ownerObject) {
		super();
		owner = ownerObject;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The new playlist is handed to the player only if it has none or the same one.
			boolean updateService = (owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSameAs(owner.playlist) ));
			
			RepeatMode rm = owner.getRepeatMode();
			PlaybackOrder po = owner.getPlaybackOrder();
			
			// updateService was computed against the old owner.playlist, so that check must stay
			// above this reassignment.
			Playlist playlist = Audio73837_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				owner.playlist = playlist;
				owner.playlist.setRepeatMode(rm);
				owner.playlist.setPlaybackOrder(po);
				
				owner.syncServicePlaylist(owner.playlist);
				
				owner.updatePlaylistAdapter(owner.getListView());
				
		        owner.updateModeIndicators();
		        owner.onPlaylistLoaded();
				
				// Otherwise the service keeps playing its other playlist untouched.
				if (updateService) {
	            	owner.audioService.setPlaylist(owner.playlist);
	            	owner.audioService.refreshPlaylist();
				}
				
				
				owner.updateTrackInfo();
		        
		        
		        // Restores the blinking elapsed time when the screen reloads while the service is
		        // paused.
		        if (owner.audioService != null && owner.isPlaylistActive()) {
			        if (owner.audioService.getState() == PlayerState.Paused) {
						owner.startBlinking();
			        }
				}
		        
		        owner.refreshCacheStatus();
			}
		}
		
		else if ("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			owner.onPlaylistNotLoaded();
		}
		
		else if ("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updateService = (owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSameAs(owner.playlist) ));
			
			RepeatMode rm = owner.getRepeatMode();
			PlaybackOrder po = owner.getPlaybackOrder();
			
			Playlist playlist = Audio73837_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				owner.playlist = playlist;
				owner.playlist.setRepeatMode(rm);
				owner.playlist.setPlaybackOrder(po);
				
				owner.syncServicePlaylist(owner.playlist);
				
				owner.updatePlaylistAdapter(owner.getListView());
				
		        owner.updateModeIndicators();
		        
				if (updateService) {
	            	owner.audioService.setPlaylist(owner.playlist);
	            	owner.audioService.refreshPlaylist();
				}

				owner.refreshCacheStatus();
			}

			// Runs even when no current playlist exists, so the expansion progress ends either
			// way.
			owner.onExpansionFinished();
		}
		
		else if ("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}

		else if ("com.torvevio.cheb.hasni.Audio73837.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra(Audio73836_PlaylistManager.EXTRA_STATUS);
			
			if (statusStr != null) {
				// An unknown status name makes valueOf throw.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				
				switch (status) {
				   	case ERROR_EXPANDING:
				   		// Only an expansion error ends the expansion progress; other error
				   		// statuses change nothing.
				   		owner.onExpansionFinished();
						break;
						
					default:
						break;
				}
			}
		}
	}

}
