/*
 * Relays player broadcasts to the Audio73834 screen, and only while that screen's playlist is the
 * one the player is playing; in every other case each broadcast is dropped. A state change is
 * turned into a PlayerState, which sets the play/pause buttons, the seek bar, the elapsed-time
 * text and the blinking. The list adapter is then told to redraw. Position broadcasts move the
 * seek bar and the time text, now-playing broadcasts set the title, and error broadcasts show
 * their message as the title. The receiver keeps only the activity it was built with and works
 * directly on that activity's fields.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

    /**
     * This BroadcastReceiver receives the player's broadcasts, 
     * so we can tell when the player state, the position of the 
     * track being played or the now playing text changes, 
     * and when an error occurs.
     */
    public class Audio73834_AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The screen whose views and service reference this receiver reads and changes; it is fixed at
	 * construction.
	 */
	final Audio73834 activity;

	public Audio73834_AudioServiceReceiver(final Audio73834 activity) {

	    this.activity = activity;

	}

	@Override
	public void onReceive(Context context, Intent intent) {

	    final String action = intent.getAction();

	    // This gate holds for every action, so while another playlist is playing no broadcast
	    // reaches the screen at all.
	    if (activity.isPlayingPlaylist()) {	    	

		if ("com.torvevio.cheb.hasni.broadcast.STATE_CHANGED".equals(action)) {

		    /* The player state has changed. */

		    final String playerStateString 
		    = intent.getStringExtra("com.torvevio.cheb.hasni.extra.STATE");
		    final int playerType = intent.getIntExtra(
			    "com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);

		    // valueOf needs the exact constant name carried in the STATE extra, for example
		    // "Paused"; any other text throws instead of falling to the default branch.
		    final PlayerState playerState = PlayerState.valueOf(
			    playerStateString);

		    switch(playerState) {

		    // A new track is starting, so the controls show playing, the blinking stops and both
		    // the bar and the clock restart at zero before the first position broadcast arrives.
		    case Preparing:

			if (activity.audioService != null) {

			    activity.setTrackTitle(activity.audioService.getNowPlayingText());

			}

			activity.updatePlayPauseButtons(true);
			activity.stopBlinking();

			if (activity.seekBar != null) {

			    activity.seekBar.setProgress(0);

			}

			activity.setCurrentTimeText("0:00");

			break;

		    case Stopped:

			activity.resetSeekBar();

			activity.updatePlayPauseButtons(false);

			activity.stopBlinking();

			// On Stopped the title is blanked unless the status text already reads the no-track
			// string, so that message stays on screen after a stop.
			if (activity.statusText != null 
				&& !activity.statusText.equals(activity.getString(
					R.string.no_track))) {

			    activity.setTrackTitle("");

			}

			break;

		    case Playing:


			activity.updateSeekBar();
			activity.updatePlayPauseButtons(true);
			activity.stopBlinking();

			break;

		    case Paused:	

			activity.updatePlayPauseButtons(false);

			activity.startBlinking();

			break;

		    default:

			break;

		    }

		    // Runs after every state change, whatever the state, so the list rows are rebound
		    // against the new player state.
		    final BaseAdapter playlistTrackAdapter 
		    = (BaseAdapter) activity.getListAdapter();

		    if (playlistTrackAdapter != null) {

			playlistTrackAdapter.notifyDataSetChanged();

		    }

		} else if ("com.torvevio.cheb.hasni.broadcast.POSITION_CHANGED".equals(action)) {

		    // With no seek bar the position is ignored completely, including the time text.
		    if (activity.seekBar != null) {

			/* Update the seekbar and the time displayed */          	

			final int position = intent.getIntExtra("com.torvevio.cheb.hasni.extra.SEEK_POSITION", 0);   

			activity.seekBar.setProgress(position);

			activity.setCurrentTimeText(Audio73834.formatTime(position));

		    } else {


		    }

		} else if ("com.torvevio.cheb.hasni.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {


		    String trackTitle 
		    = intent.getStringExtra("com.torvevio.cheb.hasni.extra.NOW_PLAYING_TEXT");

		    // A missing or empty text becomes the no-track string; a non-empty text is still
		    // replaced by "" when the player reports Stopped and the status does not already show
		    // no-track.
		    if (trackTitle != null && trackTitle.length() != 0) {

			/* The player is stopped, so clear the track title */

			if (activity.audioService != null 
				&& activity.audioService.getState() == PlayerState.Stopped
				&& activity.statusText != null 
				&& !activity.statusText.equals(
					activity.getString(R.string.no_track))) {

			    trackTitle = "";

			}

		    } else {

			trackTitle = activity.getString(
				R.string.no_track);	        		

		    }

		    activity.setTrackTitle(trackTitle);

		} else if ("com.torvevio.cheb.hasni.broadcast.TRACK_CHANGED".equals(action)) {

		    /* Nothing to do */

		} else if ("com.torvevio.cheb.hasni.broadcast.ERROR".equals(action)) {   

		    // An error with no message leaves the current title unchanged.
		    final String errorMessage = intent.getStringExtra(
			    "com.torvevio.cheb.hasni.extra.ERROR_MESSAGE");

		    if (errorMessage != null) {

			activity.setTrackTitle(errorMessage);

		    }

		}

	    }

	}

    }
