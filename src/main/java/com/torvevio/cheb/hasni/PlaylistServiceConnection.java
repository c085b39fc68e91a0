package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
    final Audio73830 activity;

    PlaylistServiceConnection(Audio73830 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioService = (AudioService) binder.getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        
        Audio73830.refreshTrackState();
        
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio73830.handlePausedState(activity);
        }
        
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlayback();
                activity.audioService.setCurrentIndex(Audio73830.getPlaybackPosition());
            } else if (activity.playlist.matches(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.refreshPlayback();
                activity.audioService.setCurrentIndex(Audio73830.getPlaybackPosition());
                
                int position = Audio73830.getPlaybackPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.updatePlaylist(servicePlaylist);
                }
            }
            
            int position = Audio73830.getPlaybackPosition();
            
            if (activity.pendingRestore) {
                Audio73830.applyPendingRestore(activity);
                Audio73830.restoreListPosition(activity);
            }
        }
        
        Audio73830.onPlayerReady(activity);
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
