/*
 * Performs one blink step on the time view per run, reading and flipping the player's blinkVisible
 * flag; a null view leaves both unchanged.
 */
package com.torvevio.cheb.hasni;

import android.view.View;

// Toggles the current time view's visibility to make it blink
final class BlinkRunnableAlt implements Runnable
{
	final Audio73839 player;
	
	BlinkRunnableAlt(Audio73839 audio) {
		player = audio;
	}

	public final void run() {
		if (player.timeCurrentView != null)
        {
            if (player.blinkVisible)
                player.timeCurrentView.setVisibility(View.VISIBLE);
            else
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            
            // Because the flip comes after the visibility call, a run that makes the view visible
            // sets up the following run to hide it.
            player.blinkVisible = !player.blinkVisible;
        }
	}			   		
}
