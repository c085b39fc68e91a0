package com.torvevio.cheb.hasni;

import android.graphics.Color;

/** Parses colour strings. */
final class ColorParser
{
	private ColorParser() {}

	/** The colour of "#RRGGBB", "#AARRGGBB" or a colour name;
	 * throws <code>IllegalArgumentException</code> when it is none of these. */
	static int parse(String color)
	{
		return Color.parseColor(color);
	}
}
