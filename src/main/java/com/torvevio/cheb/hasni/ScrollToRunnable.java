/*
 * Scrolls the track-info view to the saved vertical offset trackInfoScrollY, with x fixed at 0. As
 * a Runnable it can run after layout, when the content height is known.
 */
package com.torvevio.cheb.hasni;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final Audio73830 activity;
    final ScrollView scrollView;

    ScrollToRunnable(Audio73830 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
