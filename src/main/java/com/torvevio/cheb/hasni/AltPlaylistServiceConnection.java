package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlaylistServiceConnection implements ServiceConnection {
    final Audio73832 activity;

    AltPlaylistServiceConnection(Audio73832 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioService = (AudioService) binder.getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        
        Audio73832.refreshTrackState();
        
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio73832.handlePausedState(activity);
        }
        
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlayback();
                activity.audioService.setCurrentIndex(Audio73832.getPlaybackPosition());
            } else if (activity.playlist.matches(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.refreshPlayback();
                activity.audioService.setCurrentIndex(Audio73832.getPlaybackPosition());
                
                int position = Audio73832.getPlaybackPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.updatePlaylist(servicePlaylist);
                }
            }
            
            int position = Audio73832.getPlaybackPosition();
            
            if (activity.needsReload) {
                Audio73832.applyPendingRestore(activity);
                Audio73832.restoreListPosition(activity);
            }
        }
        
        Audio73832.onPlayerReady(activity);
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
