package com.torvevio.cheb.hasni;

/** Marker object without state. */
public final class SecondSentinel
{
	/**
	 * The package-private constructor keeps creation in this package, where the holder makes the
	 * shared one.
	 */
	SecondSentinel() {}
}
