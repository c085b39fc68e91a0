/*
 * Holds an activity and an intent until run is called, so a launch can be handed on as a Runnable
 * to code that decides when it runs.
 */
package com.torvevio.cheb.hasni;

import android.app.Activity;
import android.content.Intent;

/** Starts an activity <code>Intent</code> from its parent <code>Activity</code>. */
final class IntentRunnable implements Runnable
{
	private final Activity														activity;
	private final Intent														intent;

	public IntentRunnable(final Activity activity, final Intent intent)
	{
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run()
	{
		// The intent is started exactly as given; no flags are added here.
		activity.startActivity(intent);
	}
}
