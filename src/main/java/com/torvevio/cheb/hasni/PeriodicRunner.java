package com.torvevio.cheb.hasni;

import android.os.Handler;
import android.os.Looper;

/** Runs a task on the main thread every half second until stopped. */
final class PeriodicRunner implements Runnable
{
	private static final long	INTERVAL = 500;

	private final Handler		handler = new Handler(Looper.getMainLooper());
	private final Runnable		task;

	PeriodicRunner(Runnable task)
	{
		this.task = task;
	}

	/** Starts running the task, or starts again if it runs already. */
	void start()
	{
		handler.removeCallbacks(this);
		handler.postDelayed(this, INTERVAL);
	}

	void stop()
	{
		handler.removeCallbacks(this);
	}

	@Override
	public final void run()
	{
		task.run();
		handler.postDelayed(this, INTERVAL);
	}
}
