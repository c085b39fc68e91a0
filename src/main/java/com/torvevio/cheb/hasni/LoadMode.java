package com.torvevio.cheb.hasni;

/** How a screen's playlist is built: AUTOMATIC, from the screen's resource arrays when it is created. */
public enum LoadMode
{
	AUTOMATIC
}
