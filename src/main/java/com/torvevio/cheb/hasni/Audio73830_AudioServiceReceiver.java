/*
 * Mirrors the player service's broadcasts onto an Audio73830 screen, but only while that screen's
 * playlist is the one being played. Broadcasts arriving at any other time are dropped at the top.
 * State changes drive the play/pause buttons, blinking, seek bar and title, and then redraw the
 * rows. Position, now-playing and error broadcasts update the seek bar, time label and title text.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio73830_AudioServiceReceiver extends BroadcastReceiver {

	final Audio73830 activity;

	public Audio73830_AudioServiceReceiver(Audio73830 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.torvevio.cheb.hasni.broadcast.STATE_CHANGED"
					.equals(action)) {
				String stateName = intent
						.getStringExtra("com.torvevio.cheb.hasni.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);

				// valueOf throws when the STATE extra is missing or names no PlayerState, so
				// senders must always include it.
				switch (PlayerState.valueOf(stateName)) {
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					// The title is cleared only when it holds real text, so a null or no-track
					// title survives a stop.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Runs after every state change, including ignored states, so row indicators
				// follow the latest state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}

			else if ("com.torvevio.cheb.hasni.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					int pos = intent
							.getIntExtra(
									"com.torvevio.cheb.hasni.extra.SEEK_POSITION",
									0);
					activity.seekBar.setProgress(pos);
					activity.setTimeCurrent(Audio73830
							.formatTime(pos));
				}
			}

			else if ("com.torvevio.cheb.hasni.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent
						.getStringExtra("com.torvevio.cheb.hasni.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track string. Non-empty text is replaced by "" while
				// the service is stopped and a real title is already shown, so stopping clears the
				// title.
				if (text == null || text.length() == 0)
					text = activity.getString(R.string.no_track);
				else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
				activity.setTrackTitle(text);
			}

			else if ("com.torvevio.cheb.hasni.broadcast.TRACK_CHANGED"
					.equals(action)) {
			}

			else if ("com.torvevio.cheb.hasni.broadcast.ERROR"
					.equals(action)) {
				String error = intent
						.getStringExtra("com.torvevio.cheb.hasni.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}

}
