package com.torvevio.cheb.hasni;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens store links. This is the Google Play build: no Amazon store,
 * and no store app is looked up, so links open as <code>market://</code>
 * with the store's web page as fallback. */
final class MarketHelper
{
	private MarketHelper() {}

	static boolean isAmazonMarket()
	{
		return false;
	}

	static boolean hasMarketApp()
	{
		return false;
	}

	/** The value of the <code>id</code> parameter of a sub-link, or "". */
	static String extractId(String link)
	{
		int start = link.indexOf("id=");
		if (start < 0)
			return "";
		start += 3;
		int end = link.indexOf('&', start);
		return end < 0 ? link.substring(start) : link.substring(start, end);
	}

	/** The store app's URL of a sub-link. */
	static String resolveMarketUrl(Context context, String link)
	{
		return "market://" + link;
	}

	/** Views <code>uri</code>, or <code>fallbackUri</code> when nothing can show it. */
	static void openLink(Context context, String uri, String fallbackUri)
	{
		try
		{
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		}
		catch (ActivityNotFoundException e)
		{
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUri)));
		}
	}
}
