/*
 * Connects the player to the audio service on binding: stores it, refreshes track info, blinks the
 * time when paused, reconciles playlists and finally updates the mode indicators.
 */
package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// AudioService connection
final class PlayerServiceConnectionAlt implements ServiceConnection
{
	final Audio73839 player;

	PlayerServiceConnectionAlt(Audio73839 audio) {
		player = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		player.audioService = (AudioService) ((ServiceBinder) binder).getService();            
        player.serviceBound = true;
        player.refreshTrackInfo();
        
        
        if (player.audioService.getState() == PlayerState.Paused)
        	player.startBlinking();
        
        if (player.playlist != null && player.audioService != null)
        {
            Playlist playlist = player.audioService.getPlaylist();
            // If the service has no playlist or an empty one, it is given the player's; if it
            // holds an equal one, the player adopts the service's object instead; a differing
            // non-empty playlist is not touched.
            if (playlist == null || playlist.size() == 0)
            {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshPlaylist();
                player.audioService.setCurrentIndex(player.playlist.getCurrentIndex());
            }
            else if (player.playlist.isSameAs(playlist))
            {
                player.playlist = playlist;
                player.audioService.refreshPlaylist();
                player.audioService.setCurrentIndex(player.playlist.getCurrentIndex());
                
                
                // Giving the adapter the adopted playlist keeps the shown list on the same
                // instance as the service.
                PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            
            
            if (player.needsPlaylistSync)
            {                
                player.createListAdapter(player.getListView());
            }
        }
        
        player.updateModeIndicators();
	}

	public final void onServiceDisconnected(ComponentName name) {            
		// Disconnecting clears only the bound flag; the audioService reference is kept.
		player.serviceBound = false;
	}
}
