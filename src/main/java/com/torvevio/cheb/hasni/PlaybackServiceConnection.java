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
        Audio73842.updatePlaybackState();
        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
            this.audio.restorePausedState();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reloadPlaylist();
                this.audio.audioService.setCurrentIndex(Audio73842.getCurrentIndex());
            } else if (this.audio.playlist.matches(playlist)) {
                this.audio.playlist = playlist;
                this.audio.audioService.reloadPlaylist();
                this.audio.audioService.setCurrentIndex(Audio73842.getCurrentIndex());
                Audio73842.getCurrentIndex();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Audio73842.getCurrentIndex();
            if (this.audio.needsPlaylistRefresh) {
                this.audio.refreshPlaylistView();
                this.audio.applyPendingRefresh();
            }
        }
        this.audio.finishServiceConnection();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.serviceBound = false;
    }
}
