/*
 * Takes the tag lookup result for an item and shows dialog 2 with its title, description and, when
 * present, artist, album and year, after removing dialog 3.
 */
package com.torvevio.cheb.hasni;

// Shows the track info dialog with the track's tag details
final class TrackInfoDialogHandler implements TrackInfoListener
{
	final AudioItem item;
	final Audio73837 player;
	
	TrackInfoDialogHandler(Audio73837 audio, AudioItem audioItem) {
		player = audio;
		item = audioItem;
	}

	public final void onTrackInfo(TrackInfo trackinfo) {
		player.removeDialog(3);       
        player.trackInfoItem = null;        
        player.trackInfoTitle = item.getTitle();
               
        // A null result leaves the three tag fields as empty strings rather than null.
        if(trackinfo != null) 
        {
            player.trackInfoArtist = trackinfo.getArtist();
            player.trackInfoAlbum = trackinfo.getAlbum();
            player.trackInfoYear = trackinfo.getYear();
        } 
        else 
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
                        
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();        
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        // Clearing the task reference marks the lookup as done, so a later cancel of the dialog
        // finds no task to stop.
        player.trackInfoTask = null;            
        player.showDialog(2);
	}
}
