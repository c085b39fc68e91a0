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
        Audio73837.access$4400(player);        
        player.trackInfoTitle = item.getTitle();
               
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
        player.trackInfoUrl = item.getUrl();        
        Audio73837.access$4800(player);
        player.showingTrackInfo = true;
        Audio73837.access$5100(player);            
        player.showDialog(2);
	}
}
