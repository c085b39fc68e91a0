/*
 * Service callback that stores the bound AudioService in the activity, refreshes its controls and
 * mode indicators, and reconciles the activity's playlist with the one the service holds.
 */
package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Configures activity's connection for AudioService. */
final class AudioServiceConnection implements ServiceConnection
{
	final	Audio73826	audio;

	AudioServiceConnection(final Audio73826 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName componentName, final IBinder binder)
	{
		audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		audio.serviceBound = true;
		audio.updateControls();
		// A paused service makes the elapsed-time view start blinking.
		if(audio.audioService.getState() == PlayerState.Paused)
		{
			audio.startBlinking();
		}

		if(audio.playlist != null	&&
		   audio.audioService != null)
		{
			final Playlist serviceCurrentPlaylist = audio.audioService.getPlaylist();
			if(serviceCurrentPlaylist != null	&&
			   serviceCurrentPlaylist.size() != 0)
			{
				// When the service already has a non-empty playlist matching the activity's, the
				// activity adopts the service's instance and the list adapter is pointed at it; a
				// non-matching service playlist is left untouched.
				if(audio.playlist.isSameAs(serviceCurrentPlaylist))
				{
					audio.playlist = serviceCurrentPlaylist;
					audio.audioService.refreshPlaylist();
					audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
					final PlaylistAdapter pa = (PlaylistAdapter) audio.getListAdapter();
					if(pa != null)
					{
						pa.setPlaylist(serviceCurrentPlaylist);
					}
				}
			}
			else
			{
				// An empty or missing service playlist is replaced by the activity's, keeping its
				// current index.
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refreshPlaylist();
				audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
			}

			if(audio.pendingRestore)
			{
				audio.updateListAdapter(audio.getListView());
			}
		}
		audio.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName componentName)
	{
		audio.serviceBound = false;
	}
}
