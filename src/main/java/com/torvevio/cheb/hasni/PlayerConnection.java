/*
 * Runs when the bind to the playback service completes. It stores the service, refreshes the seek
 * bar and mode icons, and reconciles the playlists so that screen and service can share one
 * object. A disconnect only clears the bound flag.
 */
package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The connection of Audio73834 to the playback service: keeps the service, shows its state
 * and hands it the screen's playlist when it has none, or takes up the service's copy of it.
 */
final class PlayerConnection implements ServiceConnection {
	final Audio73834 activity;

	PlayerConnection(Audio73834 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();

		// A player that is already paused starts the time view blinking.
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.startBlinking();
		}

		if (activity.playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();

			// A missing or empty service playlist takes the screen's playlist, keeping the
			// screen's current track.
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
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

			if (activity.needsListRestore) {
				activity.refreshList(activity.getListView());
			}
		}

		activity.updateModeIcons();
	}

	public final void onServiceDisconnected(ComponentName name) {
		// audioService is kept here, unlike in CacheConnection, so callers must check serviceBound
		// before using it.
		activity.serviceBound = false;
	}
}
