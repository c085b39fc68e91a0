/*
 * Connects Audio73836 to AudioService. On connect it stores the service and updates the seek bar,
 * blinking and mode indicators. It also reconciles the screen's playlist with the one the service
 * holds. A playlist with a different id is left as it is.
 */
package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection of Audio73836 to the AudioService. */
final class PlayerServiceConnection3 implements ServiceConnection
{
	final Audio73836 player;

	PlayerServiceConnection3(Audio73836 audio) {
		player = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		player.audioService = (AudioService) ((ServiceBinder) binder).getService();
        player.serviceBound = true;
        player.updateSeekBar();

        // A paused player makes the screen blink.
        if (player.audioService.getState() == PlayerState.Paused)
        	player.startBlinking();

        if (player.playlist != null && player.audioService != null)
        {
            Playlist playlist = player.audioService.getPlaylist();
            // The service has no tracks yet, so the screen's playlist becomes the service's,
            // keeping the screen's current index.
            if (playlist == null || playlist.size() == 0)
            {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshPlaylist();
                player.audioService.setCurrentIndex(player.playlist.getCurrentIndex());
            }
            else if (player.playlist.isSameAs(playlist))
            {
                // Same id: the screen adopts the service's playlist object, so both share one
                // instance and its current index, and the adapter is switched to it.
                player.playlist = playlist;
                player.audioService.refreshPlaylist();
                player.audioService.setCurrentIndex(player.playlist.getCurrentIndex());

                PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }

            if (player.needsPlaylistSync)
            {
                player.updatePlaylistAdapter(player.getListView());
            }
        }

        player.updateModeIndicators();
	}

	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; the audioService reference stays set.
		player.serviceBound = false;
	}
}
