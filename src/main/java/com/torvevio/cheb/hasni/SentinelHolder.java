package com.torvevio.cheb.hasni;

/** Holds the shared <code>Sentinel</code> instance. */
final class SentinelHolder
{
	/**
	 * Created once when the class loads; every caller gets this same instance.
	 */
	public static final Sentinel instance = new Sentinel();
}
