package com.torvevio.cheb.hasni;

/** Holds the shared <code>SecondSentinel</code> instance. */
final class SecondSentinelHolder
{
	/**
	 * Created once when the class loads; every caller gets this same instance.
	 */
	public static final SecondSentinel instance = new SecondSentinel();
}
