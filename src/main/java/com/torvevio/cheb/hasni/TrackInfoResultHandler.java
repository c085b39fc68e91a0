package com.torvevio.cheb.hasni;

final class TrackInfoResultHandler implements TrackInfoListener {
    final Audio73830 activity;
    final AudioItem item;

    TrackInfoResultHandler(Audio73830 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo result) {
        activity.removeDialog(3);
        Audio73830.resetDialogState(activity);
        activity.trackInfoTitle = item.getTitle();
        
        if (result != null) {
            activity.trackInfoArtist = result.getArtist();
            activity.trackInfoAlbum = result.getAlbum();
            activity.trackInfoYear = result.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        
        activity.trackInfoShoutcast = "";
        activity.trackInfoLink = item.getUrl();
        Audio73830.prepareInfoDialog(activity);
        activity.showingTrackInfo = true;
        
        Audio73830.updateDialogState(activity);
        activity.showDialog(2);
    }
}
