/*
 * Fills the info fields from the item alone and shows dialog 2. Artist, album, genre and stats are
 * set empty, so nothing from an earlier item carries over.
 */
package com.torvevio.cheb.hasni;

/** shows the info dialog with only the item's own details. */
final class PrimaryDefaultInfoTask implements Runnable {
    private final Audio73826 activity;
    private final AudioItem item;

    PrimaryDefaultInfoTask(Audio73826 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        // Dialog 3 and the task reference are dropped first, and the fields are cleared before
        // being refilled.
        activity.removeDialog(3);
        activity.clearInfoTask();
        activity.clearTrackInfoFields();
        activity.infoTitle = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoStats = "";
        activity.infoDetails = item.getDescription();
        // The dialog is prepared from the fields before it is shown, and the flag is set so the
        // dismiss listeners can reset it.
        activity.prepareTrackInfoDialog();
        activity.infoDialogShown = true;
        activity.showDialog(2);
    }
}
