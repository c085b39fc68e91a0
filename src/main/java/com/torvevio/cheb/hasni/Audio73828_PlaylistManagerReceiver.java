/*
 * Applies the playlist manager's results to an Audio73828 screen. The loaded and expanded
 * broadcasts both take the playlist the manager holds in its static slot and carry the screen's
 * repeat and playback-order settings over to it. They then rebuild the list and header, and hand
 * the list to the player service when the service has no playlist or is on the screen's previous
 * one. Only the loaded path saves the playlist and refreshes the timeline. The expanded path and
 * an expanding error end the screen's expanding state, and a not-loaded broadcast makes the screen
 * start an expansion instead.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Used to update current playlist with parsed data (for both loading and expanding)
 *
 */
public class Audio73828_PlaylistManagerReceiver extends BroadcastReceiver {
    // The screen this receiver reports to
    final Audio73828 owner;
    
    public Audio73828_PlaylistManagerReceiver(Audio73828 audio) {
        owner = audio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.torvevio.cheb.hasni.Audio73828.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before owner.playlist is replaced, so the comparison is against the list the
            // screen had. Example: service on list X and screen on X gives true, and the service
            // takes the new list. Service on another screen's list gives false, and the service
            // keeps that list.
            boolean updatePlaylist = owner.audioService != null
                    && (owner.audioService.getPlaylist() == null
                            || owner.audioService.getPlaylist().isSameAs(owner.playlist));
            
            // Captured before the swap and reapplied below, so the new list takes the screen's
            // current modes rather than whatever it arrived with.
            RepeatMode repeatMode = owner.getRepeatMode();
            PlaybackOrder playbackOrder = owner.getPlaybackOrder();
            // Temporary variable
            Playlist currentPlaylist = Audio73828_PlaylistManager.getCurrentPlaylist();
            
            // A null result leaves the screen's list, header and service untouched.
            if (currentPlaylist != null) {
                owner.playlist = currentPlaylist;
                
                // Preserve repeat and play order settings
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlaybackOrder(playbackOrder);
                
                // Update playlist of listFragment with new settings (and file paths)
                owner.updateList(owner.playlist);
                owner.setupListView(owner.getListView());
                
                owner.refreshHeader();
                owner.savePlaylist();
                
                // Update playlist of AudioService
                if (updatePlaylist) {
                    // The list is set before refreshPlaylist so the refresh works on the new list.
                    owner.audioService.setPlaylist(owner.playlist);
                    // Update UI and prepare player
                    owner.audioService.refreshPlaylist();
                }
                
                // Update timeline labels
                owner.updateProgress();
                
                // Blinking resumes only when bound and paused, so a paused track still looks
                // paused after the reload.
                if (owner.audioService != null
                        && owner.isServiceBound()
                        && owner.audioService.getState() == PlayerState.Paused) {
                    owner.startBlinking();
                }
            
                // Update play buttons 
                owner.refreshCacheStatus();
            }
        } else if ("com.torvevio.cheb.hasni.Audio73828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Clear list
            owner.expandPlaylist();
        } else if ("com.torvevio.cheb.hasni.Audio73828.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updatePlaylist = owner.audioService != null
                    && (owner.audioService.getPlaylist() == null
                            || owner.audioService.getPlaylist().isSameAs(owner.playlist));
            
            RepeatMode repeatMode = owner.getRepeatMode();
            PlaybackOrder playbackOrder = owner.getPlaybackOrder();
            // Temporary variable
            Playlist currentPlaylist = Audio73828_PlaylistManager.getCurrentPlaylist();
            
            if (currentPlaylist != null) {
                owner.playlist = currentPlaylist;
                
                // Preserve repeat and play order settings
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlaybackOrder(playbackOrder);

                // Update playlist of listFragment with file paths
                owner.updateList(owner.playlist);
                owner.setupListView(owner.getListView());
                
                owner.refreshHeader();
                
                // Update playlist of AudioService
                if (updatePlaylist) {
                    owner.audioService.setPlaylist(owner.playlist);
                    // Update UI and prepare player
                    owner.audioService.refreshPlaylist();
                }
                
                // Update play buttons 
                owner.refreshCacheStatus();
            }

            // Runs even when the manager returned no playlist, so the screen always leaves its
            // expanding state.
            owner.finishExpanding();
        } else if ("com.torvevio.cheb.hasni.Audio73828.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.torvevio.cheb.hasni.Audio73828.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for a status name outside PlaylistStatus; only ERROR_EXPANDING is
                // acted on.
                PlaylistStatus errorStatus = PlaylistStatus.valueOf(status);
                switch(errorStatus) {
                case ERROR_EXPANDING :
                    owner.finishExpanding();
                    break;
                }
            }
        }
    }

}
