/*
 * Takes the Audio73834 playlist manager's broadcasts and adopts the playlist the manager publishes
 * through its static getSharedPlaylist slot. On a load or an expansion it first works out whether
 * the player should be given the playlist, testing against the activity's old playlist because the
 * field is replaced straight after. The user's stored repeat and playback modes are then put on
 * the new playlist, which is synced to the player, shown, and, when loaded, saved. A not-loaded
 * broadcast starts an expansion. A finished expansion, or an ERROR_EXPANDING status, hides the
 * refresh progress.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    /**
     * This BroadcastReceiver receives the broadcasts from the
     * playlist manager and shows the loaded or expanded playlist.
     */
    public class Audio73834_PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio73834 activity;

	public Audio73834_PlaylistManagerReceiver(final Audio73834 activity) {

	    this.activity = activity;

	}

	@Override
	public void onReceive(Context context, Intent intent) {

	    final String action = intent.getAction();

	    if ("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

		/* Whether the player has no playlist or already has the activity's one */

		final boolean updateService = (activity.audioService != null) 
			&& ((activity.audioService.getPlaylist() == null) 
			|| activity.audioService.getPlaylist().isSameAs(
				activity.playlist));

		// The modes are read from the activity before the playlist is swapped, so the adopted
		// playlist carries the user's current choices.
		final RepeatMode repeatMode = activity.getRepeatMode();		
		final PlaybackOrder playbackOrder = activity.getPlaylistMode();

		// The playlist comes from the manager's static slot and not from the intent; null means
		// there is nothing to adopt.
		Playlist activityPlaylist = Audio73834_PlaylistManager.getSharedPlaylist();

		if (activityPlaylist != null) {

		    activity.playlist = activityPlaylist;
		    activity.playlist.setRepeatMode(repeatMode);
		    activity.playlist.setPlaybackOrder(playbackOrder);	
		    activity.updateServicePlaylist(activity.playlist);

		} else {

		    // With no playlist the load is abandoned before the list refresh, saving, syncing and
		    // cache update.
		    return;

		}

		activity.refreshList(activity.getListView());

		activity.updateModeIcons();	    

		activity.savePlaylist();

		// updateService was computed against the previous playlist. The player is pointed at the
		// new one only if it had no playlist or was playing the activity's old one, so a player
		// busy with a different playlist is left alone.
		if (updateService) {

		    activity.audioService.setPlaylist(activity.playlist);
		    activity.audioService.refreshPlaylist();

		} 


		activity.updateSeekBar();


		// A paused player on this playlist gets its time display blinking again, since the reload
		// rebuilt the screen's state.
		if (activity.audioService != null) {

		    if (activity.isPlayingPlaylist()) {

			if (activity.audioService.getState() 
				== PlayerState.Paused) {

			    activity.startBlinking();

			}

		    }

		}	    	    		

		activity.updateCacheSymbol();		

	    } else if ("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

		/* Expand the playlist */

		activity.expandPlaylist();

	    } else if ("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

		/* Whether the player has no playlist or already has the activity's one */

		final boolean updateService = (activity.audioService != null) 
			&& ((activity.audioService.getPlaylist() == null) 
			|| activity.audioService.getPlaylist().isSameAs(
				activity.playlist));

		final RepeatMode repeatMode = activity.getRepeatMode();		
		final PlaybackOrder playbackOrder = activity.getPlaylistMode();

		Playlist activityPlaylist = Audio73834_PlaylistManager.getSharedPlaylist();

		// Unlike the loaded case there is no early return, so the refresh progress below is hidden
		// even when no playlist was published.
		if (activityPlaylist != null) {

		    activity.playlist = activityPlaylist;
		    activity.playlist.setRepeatMode(repeatMode);
		    activity.playlist.setPlaybackOrder(playbackOrder);	
		    activity.updateServicePlaylist(activity.playlist);

		    activity.refreshList(activity.getListView());

		    activity.updateModeIcons();  

		    if (updateService) {

			activity.audioService.setPlaylist(activity.playlist);
			activity.audioService.refreshPlaylist();

		    } 

		    activity.updateCacheSymbol();		

		}

		// The expansion is finished whether or not it produced a playlist, so the spinner always
		// goes.
		activity.hideRefreshProgress();

	    } else if ("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		/* Nothing to do */

	    } else if ("com.torvevio.cheb.hasni.Audio73834.PlaylistManager.broadcast.ERROR".equals(action)) {

		final String responseString 
		= intent.getStringExtra(
			"com.torvevio.cheb.hasni.PlaylistManager.extra.STATUS");

		if (responseString != null) {

		    // The STATUS extra must hold an exact PlaylistStatus constant name; only
		    // ERROR_EXPANDING leads to any action.
		    final PlaylistStatus status = PlaylistStatus.valueOf(
			    responseString);

		    switch(status) {

		    case ERROR_EXPANDING: 

			activity.hideRefreshProgress();					

			break;

		    default:

			break;

		    }

		}

	    }

	}

    }
