package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Listener for audio service playback broadcasts */
public class Audio73839_AudioServiceReceiver extends BroadcastReceiver {

	final Audio73839 fragment;

	public Audio73839_AudioServiceReceiver(Audio73839 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (fragment.isPlayingCurrentPlaylist()) {
			if ("com.torvevio.cheb.hasni.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.torvevio.cheb.hasni.extra.STATE");
				intent.getIntExtra("com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);
				switch (PlayerState.valueOf(state)) {
					case Preparing:
						if (fragment.audioService != null)
							fragment.setNowPlayingText(fragment.audioService.getNowPlayingText());
						fragment.updatePlayPauseButtons(true);
						fragment.stopBlinking();
						if (fragment.seekBar != null)
							fragment.seekBar.setProgress(0);
						fragment.setCurrentTime("0:00");
						break;
					case Stopped:
						fragment.resetSeekBar();
						fragment.updatePlayPauseButtons(false);
						fragment.stopBlinking();
						if (fragment.nowPlayingText != null && !fragment.nowPlayingText.equals(fragment.getString(R.string.no_track)))
							fragment.setNowPlayingText("");
						break;
					case Playing:
						fragment.refreshTrackInfo();
						fragment.updatePlayPauseButtons(true);
						fragment.stopBlinking();
						break;
					case Paused:
						fragment.updatePlayPauseButtons(false);
						fragment.startBlinking();
						break;
				}
				BaseAdapter adapter = (BaseAdapter) fragment.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.torvevio.cheb.hasni.broadcast.POSITION_CHANGED".equals(action)) {
				if (fragment.seekBar != null) {
					int position = intent.getIntExtra("com.torvevio.cheb.hasni.extra.SEEK_POSITION", 0);
					fragment.seekBar.setProgress(position);
					fragment.setCurrentTime(Audio73839.formatTime(position));
				} else {
				}
			} else if ("com.torvevio.cheb.hasni.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String song = intent.getStringExtra("com.torvevio.cheb.hasni.extra.NOW_PLAYING_TEXT");
				if (song == null || song.length() == 0)
					song = fragment.getString(R.string.no_track);
				else if (fragment.audioService != null
				&& fragment.audioService.getState() == PlayerState.Stopped
				&& fragment.nowPlayingText != null
				&& !fragment.nowPlayingText.equals(fragment.getString(R.string.no_track)))
					song = "";
				fragment.setNowPlayingText(song);
			} else if ("com.torvevio.cheb.hasni.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
			} else if ("com.torvevio.cheb.hasni.broadcast.ERROR".equals(action)) {
				// Handle errors sent up from any of the managed audio players.
				String message = intent.getStringExtra("com.torvevio.cheb.hasni.extra.ERROR_MESSAGE");
				if (message != null)
					fragment.setNowPlayingText(message);
			}
		}
	}
}
