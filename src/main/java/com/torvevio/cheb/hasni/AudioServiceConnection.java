package com.torvevio.cheb.hasni;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Configures activity's connection for AudioService. */
final class AudioServiceConnection implements ServiceConnection
{
	final	AudioActivity	audio;

	AudioServiceConnection(final AudioActivity audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName componentName, final IBinder binder)
	{
		audio.service = (AudioService) ((ServiceBinder) binder).getService();
		audio.serviceBound = true;
		audio.updateControls();
		AudioActivity.access$3900();
		if(audio.service.getState() == PlayerState.Paused)
		{
			AudioActivity.access$6400(audio);
		}

		if(audio.currentPlaylist != null	&&
		   audio.service != null)
		{
			final Playlist serviceCurrentPlaylist = audio.service.getPlaylist();
			if(serviceCurrentPlaylist != null	&&
			   serviceCurrentPlaylist.getCount() != 0)
			{
				if(audio.currentPlaylist.matches(serviceCurrentPlaylist))
				{
					audio.currentPlaylist = serviceCurrentPlaylist;
					audio.service.prepare();
					audio.service.configure(AudioActivity.access$4600());
					AudioActivity.access$4600();
					final PlaylistAdapter pa = (PlaylistAdapter) audio.getListAdapter();
					if(pa != null)
					{
						pa.setPlaylist(serviceCurrentPlaylist);
					}
				}
			}
			else
			{
				audio.service.setPlaylist(audio.currentPlaylist);
				audio.service.prepare();
				audio.service.configure(AudioActivity.access$4600());
			}
			AudioActivity.access$4600();

			if(audio.pendingRestore)
			{
				AudioActivity.access$7200(audio);
				AudioActivity.access$7300(audio);
			}
		}
		AudioActivity.access$6700(audio);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName componentName)
	{
		audio.serviceBound = false;
	}
}
