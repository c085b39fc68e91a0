/*
 * Applies Audio73842 playlist manager results to the screen. On load or expansion, the manager's
 * current playlist replaces the screen's, takes over the screen's repeat mode and playlist mode,
 * and is synced and relisted. It is handed to the audio service when the service had no playlist
 * or the same one. Only a load also calls savePlaylist, updates the seek bar and restores
 * blinking. A failed load starts expansion, and expansion ends with hideProgress whether it
 * succeeds or fails with ERROR_EXPANDING.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73842_PlaylistManagerReceiver extends BroadcastReceiver {

  final Audio73842 activity;

  public Audio73842_PlaylistManagerReceiver(final Audio73842 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    if ("com.torvevio.cheb.hasni.Audio73842.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Taken before the swap; afterwards isSameAs would compare the service's playlist with the
      // new one rather than the one the screen held.
      final boolean updateService =
          activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

      // Keep the settings after loading the playlist.
      final RepeatMode savedRepeatMode = activity.getRepeatMode();
      final PlaybackOrder savedPlaybackOrder = activity.getPlaylistMode();

      final Playlist pl = Audio73842_PlaylistManager.getCurrentPlaylist();
      // A null playlist skips every screen and service update, and cache status is not refreshed
      // either.
      if (pl != null) {
        activity.playlist = pl;
        activity.playlist.setRepeatMode(savedRepeatMode);
        activity.playlist.setPlaybackOrder(savedPlaybackOrder);
        activity.syncServicePlaylist(activity.playlist);
        activity.refreshList(activity.getListView());
        activity.updateModeIndicators();
        activity.savePlaylist();
        if (updateService) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
        activity.updateSeekBar();
        // Blinking marks a paused service only when it is playing this playlist.
        if (activity.audioService != null &&
            activity.isPlayingCurrentPlaylist() &&
            activity.audioService.getState() == PlayerState.Paused)
          activity.startBlinking();
        activity.refreshCacheStatus();
      }
    } else if ("com.torvevio.cheb.hasni.Audio73842.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      activity.expandPlaylist();
    } else if ("com.torvevio.cheb.hasni.Audio73842.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      final boolean updateService =
          activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

      // Keep the settings after expanding the playlist.
      final RepeatMode savedRepeatMode = activity.getRepeatMode();
      final PlaybackOrder savedPlaybackOrder = activity.getPlaylistMode();

      final Playlist pl = Audio73842_PlaylistManager.getCurrentPlaylist();
      if (pl != null) {
        activity.playlist = pl;
        activity.playlist.setRepeatMode(savedRepeatMode);
        activity.playlist.setPlaybackOrder(savedPlaybackOrder);
        activity.syncServicePlaylist(activity.playlist);
        activity.refreshList(activity.getListView());
        activity.updateModeIndicators();
        if (updateService) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
        activity.refreshCacheStatus();
      }
      // Runs even when no playlist came back, so the progress indicator is hidden either way.
      activity.hideProgress();
    } else if ("com.torvevio.cheb.hasni.Audio73842.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    } else if ("com.torvevio.cheb.hasni.Audio73842.PlaylistManager.broadcast.ERROR".equals(action)) {
      // The status key is Audio73839_PlaylistManager.EXTRA_STATUS; valueOf throws for a name
      // outside PlaylistStatus.
      final String playlistStatus = intent.getStringExtra(Audio73839_PlaylistManager.EXTRA_STATUS);
      if (playlistStatus != null) {
        final PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
        switch (status) {
          case ERROR_EXPANDING:
            activity.hideProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
