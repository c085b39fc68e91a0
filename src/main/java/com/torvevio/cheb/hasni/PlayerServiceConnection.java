/*
 * On connect it stores the playback service on the activity and refreshes progress, restarting the
 * blink when paused. It then reconciles playlists: an empty service takes the activity's list, and
 * a matching one is adopted so both sides share one instance. After that any pending playlist
 * switch is applied, and the header is refreshed in every case.
 */
package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** connection to the audio playback service.
 * restores ui state, hands the playlist over or adopts
 * the service's one, then refreshes the cache state. */
final class PlayerServiceConnection implements ServiceConnection {
    private final Audio73828 activity;

    PlayerServiceConnection(Audio73828 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder)
                .getService();
        activity.audioServiceBound = true;
        // Runs before the blink check, so the bar and label reflect the service's position as soon
        // as it binds.
        activity.updateProgress();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startBlinking();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist p = activity.audioService.getPlaylist();
            // An empty service list gets the activity's playlist and current index.
            if (p == null || p.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
            } else if (activity.playlist.isSameAs(p)) {
                activity.playlist = p;
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
                PlaylistAdapter adapter =
                        (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) adapter.setPlaylist(p);
            }

            // Applied only after reconciling, so the pending switch acts on the final playlist;
            // when the lists differ neither branch above runs.
            if (activity.playlistSwitchPending) {
                activity.applyPendingPlaylist();
                activity.scrollToCurrentItem();
            }
        }
        activity.refreshHeader();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.audioServiceBound = false;
    }
}
