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
        if (activity.blinkIndicator != null) {
            if (activity.blinkOn) {
                activity.blinkIndicator.setVisibility(View.VISIBLE);
            } else {
                activity.blinkIndicator.setVisibility(View.INVISIBLE);
            }
            activity.blinkOn = !activity.blinkOn;
            // toggle for next tick
        }
    }
}
