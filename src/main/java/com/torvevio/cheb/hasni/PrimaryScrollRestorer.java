package com.torvevio.cheb.hasni;

import android.widget.ScrollView;

/** restores the saved scroll position of the dialog scroll view. */
final class PrimaryScrollRestorer implements Runnable {
    private final Audio73826 activity;
    private final ScrollView scrollView;

    PrimaryScrollRestorer(Audio73826 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    /**
     * dialogScrollY is read when this runs, not when it is built, so the latest recorded offset is
     * used.
     */
    @Override
    public void run() {
        // jump to last recorded scroll offset
        scrollView.scrollTo(0, activity.dialogScrollY);
    }
}
