/*
 * Each run flips the current-time view between visible and invisible, so posting it repeatedly
 * makes the time blink. blinkVisible carries the phase to the next run, and nothing happens until
 * timeCurrentView exists.
 */
package com.torvevio.cheb.hasni;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio73830 activity;

    BlinkRunnable(Audio73830 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
