/*
 * Connects Audio73832 to the bound AudioService and reconciles the activity's playlist with the
 * one the service holds. On connect it stores the service, refreshes the seek bar and starts
 * blinking if playback is paused. It then either hands the activity's playlist to a service that
 * has none, or adopts the service's instance when both describe the same list. A different
 * non-empty service playlist is left as it is, and the mode indicators are refreshed on every
 * connect.
 */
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
        // The cast assumes the local ServiceBinder; any other binder type makes it throw
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioService = (AudioService) binder.getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        
        
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startBlinking();
        }
        
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            
            // First case: the service holds a null or empty playlist, so the activity's playlist
            // and its current index are pushed into the service.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
            } else if (activity.playlist.isSameAs(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
                
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            
            
            // needsReload rebuilds the list adapter once the reconciliation is done.
            if (activity.needsReload) {
                activity.updateListAdapter(activity.getListView());
            }
        }
        
        activity.updateModeIndicators();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag drops; audioService still holds the old reference.
        activity.serviceBound = false;
    }
}
