/*
 * Runnable that scrolls the given ScrollView to Audio73839's trackInfoScrollY, reading that offset
 * when it runs and not when it is created.
 */
package com.torvevio.cheb.hasni;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio73839 audio;

    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio73839 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
