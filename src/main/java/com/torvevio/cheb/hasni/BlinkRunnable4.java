package com.torvevio.cheb.hasni;

import android.view.View;

/** Blinks the elapsed time of Audio73832 while its player is paused (run by its PeriodicRunner). */
final class BlinkRunnable4 implements Runnable {
    /**
     * Set by the constructor and never reassigned; every run reads and flips the flags of this
     * screen.
     */
    final Audio73832 activity;

    BlinkRunnable4(Audio73832 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.timeCurrentView != null) {
            // The flag holds the state to show on this run, so successive runs alternate visible
            // and invisible.
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // While the view is null the flag is left as it is.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
