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
        player.updateSeekBar();
        
        Audio73839.access$3900();
        
        if (player.audioService.getState() == PlayerState.Paused)
        	Audio73839.access$6400(player);
        
        if (player.playlist != null && player.audioService != null)
        {
            Playlist playlist = player.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0)
            {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshPlaylist();
                player.audioService.setPlaybackMode(Audio73839.access$4600());
            }
            else if (player.playlist.hasSameTracks(playlist))
            {
                player.playlist = playlist;
                player.audioService.refreshPlaylist();
                player.audioService.setPlaybackMode(Audio73839.access$4600());
                
                Audio73839.access$4600();
                
                PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            
            Audio73839.access$4600();
            
            if (player.needsPlaylistSync)
            {                
                Audio73839.access$7200(player);
                Audio73839.access$7300(player);
            }
        }
        
        Audio73839.access$6700(player);
	}

	public final void onServiceDisconnected(ComponentName name) {            
		player.serviceBound = false;
	}
}
