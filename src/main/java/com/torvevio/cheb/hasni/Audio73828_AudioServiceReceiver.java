/*
 * Turns the player service's broadcasts into updates on an Audio73828 screen. State changes switch
 * the play/pause display, start or stop blinking, and clear or refill the dashboard text. Position
 * broadcasts move the seek bar and its time label, while now-playing and error broadcasts rewrite
 * the dashboard text. Nothing is handled until the screen reports that it is bound to the service,
 * so the screen's audioService field is read only after binding.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * A broadcast receiver to receive broadcasts from the AudioService.
 */
public class Audio73828_AudioServiceReceiver extends BroadcastReceiver {
    // The screen this receiver reports to
    final Audio73828 owner;

    // Constructor
    public Audio73828_AudioServiceReceiver(Audio73828 audioActivity) {
        owner = audioActivity;
    }
    
    /**
     * Updates the now playing status of track and/or the timeline text and seekbar,
     * depending on the type of broadcast received.
     * 
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!owner.isServiceBound()) {
            return; // Only handle broadcasts while bound to the service
        }
        
        if ("com.torvevio.cheb.hasni.broadcast.STATE_CHANGED".equals(action)) {
            // Retrieve player state
            String stateName = intent.getStringExtra("com.torvevio.cheb.hasni.extra.STATE");
            intent.getIntExtra("com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);
            // Enum.valueOf throws IllegalArgumentException for a name outside PlayerState and
            // NullPointerException when the STATE extra is absent, so every STATE_CHANGED sender
            // must include a valid state name.
            PlayerState state = PlayerState.valueOf(stateName);
            switch(state) {
                case Stopped :
                    owner.handleStopped();
                    
                    owner.updatePlayState(false);
                    owner.stopBlinking();
                    
                    // The dashboard is blanked only when it holds real text. A null value or the
                    // no-track string is left in place, so "no track" stays visible after a stop.
                    if ((owner.nowPlayingText != null)
                            && !owner.nowPlayingText.equals(owner.getString(R.string.no_track))) {
                        // Clear dashboard
                        owner.setNowPlayingText("");
                    }

                    break;
                case Preparing :
                    // Preparing: the title comes from the service rather than the intent. The bar
                    // and label return to zero so the previous track's progress is not shown while
                    // the next one loads.
                    if (owner.audioService != null) {
                        owner.setNowPlayingText(owner.audioService.getNowPlayingText());
                    }
                    
                    owner.updatePlayState(true);
                    owner.stopBlinking();

                    if (owner.seekBar != null) {
                        owner.seekBar.setProgress(0);
                    }
                    owner.setPositionText("0:00");
                    break;
                case Playing :
                    owner.updateProgress();
                    
                    owner.updatePlayState(true);
                    owner.stopBlinking();

                    break;
                case Paused :
                    owner.updatePlayState(false);
                    
                    // Paused is the only branch that starts blinking; Preparing, Playing and
                    // Stopped each stop it again.
                    owner.startBlinking();
                    break;
                default :
                    // no action
            }
    
            // Update button states
            BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
            // Reached after every STATE_CHANGED, including states the switch ignores, so the
            // per-row play indicators follow the latest state.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.torvevio.cheb.hasni.broadcast.POSITION_CHANGED".equals(action)) {
            if (owner.seekBar != null) {
                // SEEK_POSITION defaults to 0, so a broadcast without it moves the bar back to the
                // start.
                int seekPosition = intent.getIntExtra("com.torvevio.cheb.hasni.extra.SEEK_POSITION", 0);
                owner.seekBar.setProgress(seekPosition);
                owner.setPositionText(Audio73828.formatTime(seekPosition));
            } else {
            }
        } else if ("com.torvevio.cheb.hasni.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String trackTitle = intent.getStringExtra("com.torvevio.cheb.hasni.extra.NOW_PLAYING_TEXT");
            // Empty or missing text becomes the no-track string. Otherwise, while the service is
            // stopped and the dashboard shows a real title, the incoming text is replaced by "",
            // which clears the dashboard. Example: service Stopped, dashboard "Song A", broadcast
            // "Song B" gives a dashboard of "".
            if ((trackTitle == null) || (trackTitle.length() == 0)) {
                trackTitle = owner.getString(R.string.no_track);
            } else if (owner.audioService != null
                    && owner.audioService.getState() == PlayerState.Stopped
                    && owner.nowPlayingText != null
                    && !owner.nowPlayingText.equals(owner.getString(R.string.no_track))) {
                trackTitle = "";
            }
            owner.setNowPlayingText(trackTitle);
        } else if ("com.torvevio.cheb.hasni.broadcast.TRACK_CHANGED".equals(action)) {
        } else if ("com.torvevio.cheb.hasni.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.torvevio.cheb.hasni.extra.ERROR_MESSAGE");
            // A null message leaves the dashboard text as it was.
            if (errorMessage != null) {
                owner.setNowPlayingText(errorMessage);
            }
        }
        
        
    }

}
