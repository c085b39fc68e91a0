/*
 * Fills the player's track-info fields for an item with only its title and description, clears any
 * pending task, and shows dialog 2 after removing dialog 3.
 */
package com.torvevio.cheb.hasni;

// Shows the track info dialog with only the title and url
final class ShowInfoDialogRunnable implements Runnable
{
	final Audio73837 player;
	final AudioItem item;
	
	ShowInfoDialogRunnable(Audio73837 audio, AudioItem audioItem) {
		player = audio;
		item = audioItem;
	}

	public final void run() {
		player.removeDialog(3);  
        player.trackInfoItem = null;
        player.trackInfoTask = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();       
        // Resetting the scroll offset makes the new dialog open at the top instead of where an
        // earlier one was left.
        player.trackInfoScrollY = 0;        
        player.showingTrackInfo = true;
        player.showDialog(2);     
	}	
}
