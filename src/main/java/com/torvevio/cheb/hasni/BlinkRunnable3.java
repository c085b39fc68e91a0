/*
 * Runnable that makes an Audio73842 screen's current-time view blink, using the activity's shared
 * blinkVisible flag as its toggle state and doing nothing while that view is null.
 */
package com.torvevio.cheb.hasni;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
    final Audio73842 audio;

    BlinkRunnable3(Audio73842 audio) {
        this.audio = audio;
    }

    // Toggles the current-time view between visible and invisible.
    @Override
    public final void run() {
        if (this.audio.timeCurrentView != null) {
            if (this.audio.blinkVisible) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after the view is set, so the next run applies the opposite
            // visibility; this runnable never reposts itself, so the caller must keep scheduling
            // it.
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
