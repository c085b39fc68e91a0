package com.torvevio.cheb.hasni;

/** Marker object without state. */
public final class SecondSentinel
{
	private SecondSentinel() {}

	SecondSentinel(byte b)
	{
		this();
	}
}
