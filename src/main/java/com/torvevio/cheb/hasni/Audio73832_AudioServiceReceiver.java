/*
 * Updates the player activity's controls from audio service broadcasts, but only while the
 * activity reports that it is playing a playlist. The intent action picks the branch. State
 * changes set the play/pause buttons, blinking, seek bar and title, then refresh the list adapter.
 * Position changes move the seek bar and the elapsed-time text, and now-playing text and error
 * broadcasts set the track title.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
	 * Broadcast receiver for handling notifications from audio player service
	 * 
	 *
	 */
	public class Audio73832_AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * The activity given to the constructor; the branches read and update its fields and call
		 * its methods directly.
		 */
		final Audio73832 activity;
			
		/**
		 * Class constructor.
		 * @param activity Instance of the player activity.
		 */
	
		public Audio73832_AudioServiceReceiver(Audio73832 activity) {
			this.activity = activity;
		}
			
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			// If audio player activity is playing a local playlist
			if (activity.isPlayingPlaylist()) {
				// If audio player service notifies that player state has changed
				if ("com.torvevio.cheb.hasni.broadcast.STATE_CHANGED".equals(action)) {
					// The state extra must name a PlayerState constant exactly, because the enum
					// valueOf call below throws for a null or unmatched name.
					final String stateStr = intent.getStringExtra("com.torvevio.cheb.hasni.extra.STATE");
					intent.getIntExtra("com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);
					
					// Act corresponding to player state
					final PlayerState state = PlayerState.valueOf(stateStr);
					switch (state) {
					case Preparing:
						// The service reference can be null, so the title is only fetched when it
						// exists; the buttons and seek bar are reset either way.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						// Keeps the elapsed-time text in step with the seek bar progress of 0 set
						// just above.
						activity.setTimeCurrent("0:00");
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// Paused is the only state that starts blinking; each other state stops
						// it.
						activity.startBlinking();
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						// On stop the title is blanked unless statusText already equals the
						// no-track string, so that message stays visible.
						if (activity.statusText != null) {
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
						}
						break;
					}
					
					// Redraws the list rows after every handled state change.
					final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				// If audio player service notifies that audio player has advanced
				else if ("com.torvevio.cheb.hasni.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// A missing extra yields 0, so the bar goes to the start and the text
						// shows formatTime(0); the same value feeds both the bar and the text.
						final int position = intent.getIntExtra("com.torvevio.cheb.hasni.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setTimeCurrent(Audio73832.formatTime(position));
					}
					else {
					}
				}
				// If audio player service notifies that the now playing text changed
				else if ("com.torvevio.cheb.hasni.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String title = intent.getStringExtra("com.torvevio.cheb.hasni.extra.NOW_PLAYING_TEXT");
					// A missing or empty title falls back to the no-track string; otherwise, while
					// the service is stopped, the title is blanked unless statusText shows that
					// string.
					if (title == null || title.length() == 0) {
						title = activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null && 
							activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null) {
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								title = "";
							}
						}
					}
					
					activity.setTrackTitle(title);
				}
				// If currently playing track changed
				else if ("com.torvevio.cheb.hasni.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if ("com.torvevio.cheb.hasni.broadcast.ERROR".equals(action)) {
					final String filename = intent.getStringExtra("com.torvevio.cheb.hasni.extra.ERROR_MESSAGE");
					if (filename != null) {
						activity.setTrackTitle(filename);
					}
				}
			}
		}
	}
