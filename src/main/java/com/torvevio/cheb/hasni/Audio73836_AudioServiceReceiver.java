/*
 * Relays player broadcasts to the Audio73836 screen, and only while the owner reports its playlist
 * as active. A null action is dropped first. A state change is mapped to a PlayerState that sets
 * the buttons, seek bar, clock and blinking, and the list adapter is then told to redraw. Position
 * broadcasts move the seek bar and clock, now-playing broadcasts set the title with fallbacks for
 * empty text and a stopped player, and error broadcasts show their message. The receiver keeps
 * only its owner screen and changes that screen's fields directly.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio73836_AudioServiceReceiver extends BroadcastReceiver {
	final Audio73836 owner;
	
    public Audio73836_AudioServiceReceiver(final Audio73836 owner) {
		super();
		
        this.owner = owner;
	}

    @Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
        // While another playlist is playing, every broadcast is ignored, so this screen's controls
        // stay frozen.
        if (this.owner.isPlaylistActive()) {
			if (action == null) {
				// Do nothing
			} else if ("com.torvevio.cheb.hasni.broadcast.STATE_CHANGED".equals(action)) {
				final String playerStateValue = intent.getStringExtra("com.torvevio.cheb.hasni.extra.STATE");
				intent.getIntExtra("com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);
				// The STATE extra must be an exact PlayerState constant name such as "Playing";
				// other text throws rather than reaching the default branch.
				final PlayerState playerState = PlayerState.valueOf(playerStateValue);
				switch (playerState) {
				case Preparing:
					if (this.owner.audioService != null) {
						this.owner.setTrackTitle(this.owner.audioService.getNowPlayingText());
					}
					this.owner.updatePlayPauseButtons(true);
					this.owner.stopBlinking();
					if (this.owner.seekBar != null) {
						this.owner.seekBar.setProgress(0);
					}
					this.owner.setCurrentTimeText("0:00");
					break;
				case Playing:
					// Update player state display
					this.owner.updateSeekBar();
					this.owner.updatePlayPauseButtons(true);
					this.owner.stopBlinking();
					break;
				case Paused:
					// Update player state display
					this.owner.updatePlayPauseButtons(false);
					this.owner.startBlinking();
					break;
				case Stopped:
					this.owner.resetSeekBar();
					
					this.owner.updatePlayPauseButtons(false);
					this.owner.stopBlinking();
					// Clear the status text unless it already shows "no track"
					if (!(this.owner.statusText== null
							|| this.owner.statusText.equals(this.owner.getString(R.string.no_track)))) {
						this.owner.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Refresh adapter to update individual playlist item states
				final BaseAdapter adapter = (BaseAdapter)this.owner.getListAdapter();
				// Runs after every state change so each playlist row is rebound against the new
				// player state.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.torvevio.cheb.hasni.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar the position is dropped, time text included.
				if (this.owner.seekBar != null) {
					final int seekPosition = intent.getIntExtra("com.torvevio.cheb.hasni.extra.SEEK_POSITION", 0);
					this.owner.seekBar.setProgress(seekPosition);
					this.owner.setCurrentTimeText(Audio73836.formatTime(seekPosition));
				} else {
				}
			} else if ("com.torvevio.cheb.hasni.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.torvevio.cheb.hasni.extra.NOW_PLAYING_TEXT");
				// Example: null or "" gives the no-track string; "Song" with no service stays
				// "Song"; "Song" while the player is Stopped becomes "" unless the status text is
				// null or already reads no-track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = this.owner.getString(R.string.no_track);
				} else if (this.owner.audioService == null) {
				} else if (this.owner.audioService.getState() == PlayerState.Stopped) {
					if (this.owner.statusText == null
							|| this.owner.statusText.equals(this.owner.getString(R.string.no_track))) {
						// Keep the text
					} else {
						nowPlayingText = "";
					}
				}
				this.owner.setTrackTitle(nowPlayingText);
			} else if ("com.torvevio.cheb.hasni.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.torvevio.cheb.hasni.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.torvevio.cheb.hasni.extra.ERROR_MESSAGE");
				// An error without a message leaves the current title in place.
				if (errorMessage != null) {
					this.owner.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
