package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connection to the AudioService
final class PlayerServiceConnection2 implements ServiceConnection
{
	final Audio73837 player;

	PlayerServiceConnection2(Audio73837 audio) {
		player = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		player.audioService = (AudioService) ((ServiceBinder) binder).getService();            
        player.serviceBound = true;
        player.updateSeekBar();
        
        Audio73837.access$3900();
        
        if (player.audioService.getState() == PlayerState.Paused)
        	Audio73837.access$6400(player);
        
        if (player.playlist != null && player.audioService != null)
        {
            Playlist playlist = player.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0)
            {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshPlaylist();
                player.audioService.setPlaybackMode(Audio73837.access$4600());
            }
            else if (player.playlist.hasSameTracks(playlist))
            {
                player.playlist = playlist;
                player.audioService.refreshPlaylist();
                player.audioService.setPlaybackMode(Audio73837.access$4600());
                
                Audio73837.access$4600();
                
                PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            
            Audio73837.access$4600();
            
            if (player.needsPlaylistSync)
            {                
                Audio73837.access$7200(player);
                Audio73837.access$7300(player);
            }
        }
        
        Audio73837.access$6700(player);
	}

	public final void onServiceDisconnected(ComponentName name) {            
		player.serviceBound = false;
	}
}
