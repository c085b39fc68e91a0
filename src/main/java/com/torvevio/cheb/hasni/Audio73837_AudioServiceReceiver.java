/*
 * Turns player broadcasts into updates on the owner screen's controls, and ignores all of them
 * while owner.isPlaylistActive() is false. The intent action picks the branch. A state change sets
 * the play/pause buttons, blinking, seek bar and title, then redraws the list. A position change
 * moves the seek bar and the elapsed time. A title change sets the now-playing text, and an error
 * shows its message in that same text.
 */
package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio73837_AudioServiceReceiver extends BroadcastReceiver {
	final Audio73837 owner;
	public Audio73837_AudioServiceReceiver(Audio73837 ownerObject) {
		super();
		owner = ownerObject;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		boolean playlistActive = owner.isPlaylistActive();
		
		if (playlistActive) {
			if ("com.torvevio.cheb.hasni.broadcast.STATE_CHANGED".equals(action)) {
				PlayerState playerState;
				
				String playerStateStr = intent.getStringExtra("com.torvevio.cheb.hasni.extra.STATE");
				intent.getIntExtra("com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);

				// A missing or unknown STATE extra makes valueOf throw, so senders must put a
				// PlayerState constant name in it.
				playerState = PlayerState.valueOf(playerStateStr);
				switch (playerState) {
					case Playing:
						
						owner.updateTrackInfo();
						
						owner.updatePlayPauseButtons(true);
						
						owner.stopBlinking();
						
						break;
						
					case Preparing:
						if (owner.audioService != null) {
							owner.setNowPlayingText(owner.audioService.getNowPlayingText());
						}
						
						owner.updatePlayPauseButtons(true);

						owner.stopBlinking();
						
						if (owner.seekBar != null) {
							owner.seekBar.setProgress(0);
						}
						owner.setTimeCurrentViewText("0:00");
						break;
						
					case Paused:
						owner.updatePlayPauseButtons(false);
						// Paused is the only state that starts blinking; Playing, Preparing and
						// Stopped all stop it.
						owner.startBlinking();
						break;
						
					case Stopped:
						owner.resetSeekBar();
						
						owner.updatePlayPauseButtons(false);
						
						owner.stopBlinking();

						// The title is blanked only when it shows something other than the
						// no_track text, so a "no track" message stays visible after stopping.
						if (owner.nowPlayingText != null && !owner.nowPlayingText.equals(owner.getString(R.string.no_track))) {
			        		owner.setNowPlayingText("");
						}
						break;
						
					default:
						break;
				}
				
				// Runs after every state change, including unhandled states, so list rows showing
				// the current track redraw.
				BaseAdapter listAdapter = (BaseAdapter)owner.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
			
			else if ("com.torvevio.cheb.hasni.broadcast.POSITION_CHANGED".equals(action)) {
				if (owner.seekBar != null) {
					// The position defaults to 0 and goes straight into the seek bar progress, so
					// it must use the same units as the bar's max.
					int position = intent.getIntExtra("com.torvevio.cheb.hasni.extra.SEEK_POSITION", 0);
					
			        owner.seekBar.setProgress(position);
			        owner.setTimeCurrentViewText(Audio73837.formatTime(position));
				}
				else {
				}
			}
	        
	        else if ("com.torvevio.cheb.hasni.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
	        	String fullText = intent.getStringExtra("com.torvevio.cheb.hasni.extra.NOW_PLAYING_TEXT");

	        	// A missing or empty title falls back to the no_track string, so the title view is
	        	// never left blank by this path.
	        	if (fullText == null || fullText.length() == 0) {
	        		fullText = owner.getString(R.string.no_track);
	        	}
	        	else if (owner.audioService != null) {
		        	// While stopped, a real title is blanked, the same rule the Stopped state case
		        	// applies.
		        	if (owner.audioService.getState() == PlayerState.Stopped && owner.nowPlayingText != null && !owner.nowPlayingText.equals(owner.getString(R.string.no_track))) {
		        		fullText = "";
		        	}
	        	}
	        	
	    		owner.setNowPlayingText(fullText);
			}
	        
	        else if ("com.torvevio.cheb.hasni.broadcast.TRACK_CHANGED".equals(action)) {
			}

			else if ("com.torvevio.cheb.hasni.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.torvevio.cheb.hasni.extra.ERROR_MESSAGE");
				
				if (errorMessage != null) {
	        		owner.setNowPlayingText(errorMessage);
				}
			}
		}
	}

}
