package com.torvevio.cheb.hasni;

/** A running info lookup that a screen keeps so that it can cancel it. */
public interface InfoTask
{
	/**
	 * Same signature as AsyncTask.cancel, so FileInfoTask satisfies it unchanged.
	 */
	boolean cancel(boolean mayInterruptIfRunning);
}
