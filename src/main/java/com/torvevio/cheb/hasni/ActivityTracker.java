package com.torvevio.cheb.hasni;

import android.app.Activity;

/** Hooks of the screens' life cycle and of the user's interactions.
 * The analytics and ad services these hooks once fed are not part of this app:
 * launches run at once. */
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
}
