/*
 * Binding callback for the playback service of an Audio73842 activity. On connect it stores the
 * service, refreshes the seek bar and blink state, and then reconciles playlists. An empty service
 * playlist takes the activity's playlist, and a matching one replaces the activity's copy and the
 * adapter's. Disconnect only clears serviceBound, and audioService keeps its last reference.
 */
package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio73842 audio;

    PlaybackServiceConnection(Audio73842 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        // A paused player starts the time label blinking right away.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.startBlinking();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, adopts the activity's playlist and its
            // current index.
            if (playlist == null || playlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
            } else if (this.audio.playlist.isSameAs(playlist)) {
                this.audio.playlist = playlist;
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // Runs in either case above whenever the activity has flagged a pending refresh.
            if (this.audio.needsPlaylistRefresh) {
                this.audio.refreshList(this.audio.getListView());
            }
        }
        this.audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.serviceBound = false;
    }
}
