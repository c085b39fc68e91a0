/*
 * Listener that receives looked-up track info for one Audio73839 item and replaces dialog 3 with
 * dialog 2. Title and description always come from the item, while artist, album and year come
 * from the result. All fields are written before prepareTrackInfoDialog runs, so the dialog shows
 * them.
 */
package com.torvevio.cheb.hasni;

final class TrackInfoLoadedCallback implements TrackInfoListener {
    final Audio73839 audio;
    final AudioItem item;

    TrackInfoLoadedCallback(Audio73839 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        this.audio.clearTrackInfoFields();
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result gives blank artist, album and year and still shows the dialog.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // Stream statistics are never part of this path.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.prepareTrackInfoDialog();
        this.audio.showingTrackInfo = true;
        this.audio.resetTrackInfoState();
        this.audio.showDialog(2);
    }
}
