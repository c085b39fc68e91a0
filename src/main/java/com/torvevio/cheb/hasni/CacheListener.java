package com.torvevio.cheb.hasni;

/** Notified by a <code>TrackLoader</code> when the state of one of its tracks changes. */
interface CacheListener
{
	void onStatusChanged(String fromuri, CacheState status);
}
