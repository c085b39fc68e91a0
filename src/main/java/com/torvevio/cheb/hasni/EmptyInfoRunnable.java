package com.torvevio.cheb.hasni;

final class EmptyInfoRunnable implements Runnable {
    final Audio73830 activity;
    final AudioItem item;

    EmptyInfoRunnable(Audio73830 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        activity.removeDialog(3);
        Audio73830.resetDialogState(activity);
        Audio73830.updateDialogState(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoLink = item.getUrl();
        Audio73830.prepareInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
