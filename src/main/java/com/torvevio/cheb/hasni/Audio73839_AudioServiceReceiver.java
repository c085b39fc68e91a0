/*
 * Mirrors the audio service's playback broadcasts onto the Audio73839 screen. State changes drive
 * the play/pause buttons, blinking, seek bar and now-playing text. Position broadcasts move the
 * seek bar and time label, and text and error broadcasts replace the now-playing text. Every
 * broadcast is ignored unless the screen is playing its current playlist, and after a state change
 * the list adapter is told to redraw.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Listener for audio service playback broadcasts */
public class Audio73839_AudioServiceReceiver extends BroadcastReceiver {

	final Audio73839 activity;

	public Audio73839_AudioServiceReceiver(Audio73839 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// All actions are skipped unless isPlayingCurrentPlaylist returns true.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.torvevio.cheb.hasni.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.torvevio.cheb.hasni.extra.STATE");
				intent.getIntExtra("com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException when the STATE extra is missing and
				// IllegalArgumentException for a name outside PlayerState.
				switch (PlayerState.valueOf(state)) {
					case Preparing:
						if (activity.audioService != null)
							activity.setNowPlayingText(activity.audioService.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						// The text is cleared on stop unless it already shows the no-track string,
						// so that placeholder stays in place.
						if (activity.nowPlayingText != null && !activity.nowPlayingText.equals(activity.getString(R.string.no_track)))
							activity.setNowPlayingText("");
						break;
					case Playing:
						activity.refreshTrackInfo();
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startBlinking();
						break;
				}
				// Asks the list to redraw after every state broadcast.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.torvevio.cheb.hasni.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.torvevio.cheb.hasni.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio73839.formatTime(position));
				} else {
				}
			} else if ("com.torvevio.cheb.hasni.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String song = intent.getStringExtra("com.torvevio.cheb.hasni.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track string; otherwise the text is blanked
				// while the service is stopped and the label is not already that string, matching
				// the Stopped case above.
				if (song == null || song.length() == 0)
					song = activity.getString(R.string.no_track);
				else if (activity.audioService != null
				&& activity.audioService.getState() == PlayerState.Stopped
				&& activity.nowPlayingText != null
				&& !activity.nowPlayingText.equals(activity.getString(R.string.no_track)))
					song = "";
				activity.setNowPlayingText(song);
			} else if ("com.torvevio.cheb.hasni.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
			} else if ("com.torvevio.cheb.hasni.broadcast.ERROR".equals(action)) {
				// Handle errors sent up from any of the managed audio players.
				String message = intent.getStringExtra("com.torvevio.cheb.hasni.extra.ERROR_MESSAGE");
				if (message != null)
					activity.setNowPlayingText(message);
			}
		}
	}
}
