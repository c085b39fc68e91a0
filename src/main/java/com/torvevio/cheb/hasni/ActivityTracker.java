package com.torvevio.cheb.hasni;

import android.app.Activity;

/** Hooks of the screens' life cycle and of the user's interactions.
 * The analytics and ad services these hooks once fed are not part of this app:
 * the screen hooks do nothing and launches run at once. */
final class ActivityTracker
{
	private ActivityTracker() {}

	/** Called before every launch the user asks for. */
	static void reportInteraction()
	{
	}

	/** Runs a launch for <code>activity</code>. */
	static void execute(Activity activity, Runnable launch)
	{
		launch.run();
	}

	/** Called when the user leaves a screen with Back. */
	static void backPressed(Activity activity)
	{
	}

	/** Called from the screens' <code>onCreate</code>. */
	static void activityCreated(Activity activity)
	{
	}

	/** Called from the screens' <code>onStart</code>. */
	static void activityStarted(Activity activity)
	{
	}

	/** Called from the screens' <code>onResume</code>. */
	static void activityResumed(Activity activity)
	{
	}

	/** Called from the screens' <code>onPause</code>. */
	static void activityPaused(Activity activity)
	{
	}

	/** Called from the screens' <code>onStop</code>. */
	static void activityStopped(Activity activity)
	{
	}

	/** Called from the screens' <code>onDestroy</code>. */
	static void activityDestroyed(Activity activity)
	{
	}

	/** Called when a screen whose playlist can be expanded restarts. */
	static void restarted()
	{
	}
}
