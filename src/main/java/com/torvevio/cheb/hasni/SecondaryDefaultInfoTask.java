/*
 * Shows dialog 2 using only the item's title and description, after removing dialog 3 and clearing
 * the task. Every other info field is set to an empty string.
 */
package com.torvevio.cheb.hasni;

/** shows the info dialog with only the item's own details. */
final class SecondaryDefaultInfoTask implements Runnable {
    private final Audio73828 activity;
    private final AudioItem item;

    SecondaryDefaultInfoTask(Audio73828 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        activity.clearInfoTask();
        // Clearing comes before the assignments below, so the values set here are the ones the
        // dialog is prepared from.
        activity.clearTrackInfoFields();
        activity.infoTitle = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoStats = "";
        activity.infoDetails = item.getDescription();
        activity.prepareTrackInfoDialog();
        // Set before showing so the dismiss listeners have a flag to reset.
        activity.infoDialogShown = true;
        activity.showDialog(2);
    }
}
