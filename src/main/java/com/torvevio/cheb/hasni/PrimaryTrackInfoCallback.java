/*
 * Called with fetched track info; removes dialog 3, fills the info fields and shows dialog 2.
 */
package com.torvevio.cheb.hasni;

/** fills the info dialog once the track info has been fetched. */
final class PrimaryTrackInfoCallback implements TrackInfoListener {
    private final Audio73826 activity;
    private final AudioItem item;

    PrimaryTrackInfoCallback(Audio73826 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.clearInfoTask();
        activity.infoTitle = item.getTitle();
        // A null info still opens the dialog, with artist, album and genre blank.
        if (info != null) {
            activity.infoArtist = info.getArtist();
            activity.infoAlbum = info.getAlbum();
            activity.infoGenre = info.getGenre();
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        // Stats are always blank here; only StreamMetadataCallback fills them.
        activity.infoStats = "";
        activity.infoDetails = item.getDescription();
        activity.prepareTrackInfoDialog();
        activity.infoDialogShown = true;
        // Unlike PrimaryDefaultInfoTask, the fields are cleared here after the dialog has been
        // prepared, just before it is shown.
        activity.clearTrackInfoFields();
        activity.showDialog(2);
    }
}
