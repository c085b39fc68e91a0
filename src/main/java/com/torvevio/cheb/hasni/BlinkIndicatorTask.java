/*
 * Flips the current-time view between shown and hidden on each run, using the activity's
 * blinkVisible flag as the phase.
 */
package com.torvevio.cheb.hasni;

import android.view.View;

/** toggles the visibility of the blinking indicator. */
final class BlinkIndicatorTask implements Runnable {
    private final Audio73828 activity;

    BlinkIndicatorTask(Audio73828 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With no view the flag is left as is, so the phase resumes unchanged once a view exists.
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
            // toggle for next tick
        }
    }
}
