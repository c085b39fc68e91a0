package com.torvevio.cheb.hasni;

/** Whether usage analytics are collected. Stand-in: analytics are not part of this app. */
final class AnalyticsSettings
{
	private AnalyticsSettings() {}

	static boolean isEnabled()
	{
		return false;
	}
}
