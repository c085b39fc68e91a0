package com.torvevio.cheb.hasni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio73837$AudioServiceReceiver extends BroadcastReceiver {
	final Audio73837 owner;
	public Audio73837$AudioServiceReceiver(Audio73837 ownerObject) {
		super();
		owner = ownerObject;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		boolean serviceRunning = owner.isServiceRunning();
		
		if (serviceRunning) {
			if ("com.torvevio.cheb.hasni.broadcast.STATE_CHANGED".equals(action)) {
				PlayerState playerState;
				
				String playerStateStr = intent.getStringExtra("com.torvevio.cheb.hasni.extra.STATE");
				intent.getIntExtra("com.torvevio.cheb.hasni.extra.PLAYER_TYPE", 0);

				playerState = PlayerState.valueOf(playerStateStr);
				switch (playerState) {
					case Playing:
						Audio73837.access$3200();
						
						owner.updateTrackInfo();
						
						Audio73837.access$3800(owner, true);
						
						Audio73837.access$5900(owner);
						
						break;
						
					case Preparing:
						if (owner.audioService != null) {
							owner.setNowPlayingText(owner.audioService.getNowPlayingText());
						}
						
						Audio73837.access$3800(owner, true);

						Audio73837.access$5900(owner);
						
						if (owner.seekBar != null) {
							owner.seekBar.setProgress(0);
						}
						Audio73837.access$5600(owner, "0:00");
						break;
						
					case Paused:
						Audio73837.access$3800(owner, false);
						Audio73837.access$6400(owner);
						break;
						
					case Stopped:
						Audio73837.access$6100(owner);
						
						Audio73837.access$3800(owner, false);
						
						Audio73837.access$5900(owner);

						if (owner.nowPlayingText != null && !owner.nowPlayingText.equals(owner.getString(R.string.no_track))) {
			        		owner.setNowPlayingText("");
						}
						break;
						
					default:
						break;
				}
				
				BaseAdapter listAdapter = (BaseAdapter)owner.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
			
			else if ("com.torvevio.cheb.hasni.broadcast.POSITION_CHANGED".equals(action)) {
				if (owner.seekBar != null) {
					int position = intent.getIntExtra("com.torvevio.cheb.hasni.extra.SEEK_POSITION", 0);
					
			        owner.seekBar.setProgress(position);
			        Audio73837.access$5600(owner, Audio73837.access$3000(position));
				}
				else {
					Audio73837.access$3900();
				}
			}
	        
	        else if ("com.torvevio.cheb.hasni.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio73837.access$4200();
				
	        	String fullText = intent.getStringExtra("com.torvevio.cheb.hasni.extra.NOW_PLAYING_TEXT");

	        	if (fullText == null || fullText.length() == 0) {
	        		fullText = owner.getString(R.string.no_track);
	        	}
	        	else if (owner.audioService != null) {
		        	if (owner.audioService.getPlayerState() == PlayerState.Stopped && owner.nowPlayingText != null && !owner.nowPlayingText.equals(owner.getString(R.string.no_track))) {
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
