/*
 * Each run shows or hides the view according to the flag, then flips the flag, so successive runs
 * alternate visible and invisible; while the view is null nothing changes.
 */
package com.torvevio.cheb.hasni;

import android.view.View;

/** Toggles Audio73836's elapsed-time view to make it blink while paused. */
final class BlinkRunnable5 implements Runnable
{
	final Audio73836 player;

	BlinkRunnable5(Audio73836 audio) {
		player = audio;
	}

	public final void run() {
		if (player.timeCurrentView != null)
        {
            if (player.blinkVisible)
                player.timeCurrentView.setVisibility(View.VISIBLE);
            else
                player.timeCurrentView.setVisibility(View.INVISIBLE);

            player.blinkVisible = !player.blinkVisible;
        }
	}
}
