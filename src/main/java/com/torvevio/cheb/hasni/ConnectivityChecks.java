package com.torvevio.cheb.hasni;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network tests of the download cache (needs <code>ServiceHelper.init</code>). */
final class ConnectivityChecks
{
	private ConnectivityChecks() {}

	/** True when a network is connected. */
	static boolean isOnline()
	{
		NetworkInfo info = ((ConnectivityManager) ServiceHelper.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True when tracks queued for the cache may be downloaded now: the app has no setting
	 * that holds them back, so whenever a network is connected. */
	static boolean isPreloadEnabled()
	{
		return isOnline();
	}
}
