package com.torvevio.cheb.hasni;

import android.content.Context;

/** App-wide initialisation done by the screens: keeps the application <code>Context</code>
 * for the static helpers that need one. */
final class ServiceHelper
{
	private static Context context;

	private ServiceHelper() {}

	static void init(Context context)
	{
		ServiceHelper.context = context.getApplicationContext();
	}

	static Context getContext()
	{
		return context;
	}
}
