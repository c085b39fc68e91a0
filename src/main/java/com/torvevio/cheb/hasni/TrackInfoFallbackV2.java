/*
 * Runnable that shows dialog 2 for one Audio73842 item using only the item's title and
 * description. It blanks artist, album, year and the stream text. It resets the track-info state
 * before filling the fields, unlike the result callbacks, which reset afterwards.
 */
package com.torvevio.cheb.hasni;

final class TrackInfoFallbackV2 implements Runnable {
    final Audio73842 audio;

    final AudioItem item;

    TrackInfoFallbackV2(Audio73842 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.clearTrackInfoFields();
        this.audio.resetTrackInfoState();
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.prepareTrackInfoDialog();
        // The flag is set only after the dialog has been prepared, just before it is shown.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
