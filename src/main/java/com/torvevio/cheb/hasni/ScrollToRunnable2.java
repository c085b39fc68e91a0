/*
 * Scrolls Audio73832's track-info ScrollView back to the activity's trackInfoScrollY, with the x
 * offset kept at 0.
 */
package com.torvevio.cheb.hasni;

import android.widget.ScrollView;

/** Scrolls Audio73832's track-info dialog to its saved position. */
final class ScrollToRunnable2 implements Runnable {
    final Audio73832 activity;
    final ScrollView scrollView;

    ScrollToRunnable2(Audio73832 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    /**
     * The offset is read when the runnable runs, not when it is built.
     */
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
