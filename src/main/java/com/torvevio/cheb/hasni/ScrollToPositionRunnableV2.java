/*
 * Runnable that scrolls the given ScrollView to Audio73842's trackInfoScrollY, reading that offset
 * when it runs and not when it is created.
 */
package com.torvevio.cheb.hasni;

import android.widget.ScrollView;

final class ScrollToPositionRunnableV2 implements Runnable {
    final Audio73842 audio;

    final ScrollView scrollView;

    ScrollToPositionRunnableV2(Audio73842 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
