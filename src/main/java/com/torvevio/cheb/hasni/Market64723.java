package com.torvevio.cheb.hasni;

import android.content.Context;
import android.widget.Toast;

public class Market64723 {
	public void runIntent(Context context) {
		String aLink = context.getApplicationContext().getResources().getString(R.string.Market64723_sublink);
		if (MarketHelper.isAmazonMarket()) {
			String aId = MarketHelper.extractId(aLink);
			// An empty id opens nothing and shows a toast instead.
			if (aId.length() > 0) {
				MarketHelper.openLink(context, "amzn://apps/" + aId, "http://www.amazon.com/gp/mas/dl/" + aId);
			}
			else {
				Toast.makeText(context, R.string.unable_to_open_market_link,
						Toast.LENGTH_SHORT).show();
			}
		}
		else if (MarketHelper.hasMarketApp()) {
			String aUrl = MarketHelper.resolveMarketUrl(context, aLink);
			// A null or empty resolved URL silently does nothing.
			if ((aUrl != null) && (!aUrl.equals(""))) {
				MarketHelper.openLink(context, aUrl, aUrl);
			}
		}
		else {
			// Only details? and developer? links get the apps/ web path.
			if (aLink.startsWith("details?") || aLink.startsWith("developer?")) {
				MarketHelper.openLink(context, "market://" + aLink, "http://play.google.com/store/apps/"
						+ aLink);
			}
			else {
				MarketHelper.openLink(context, "market://" + aLink, "http://play.google.com/store/" + aLink);
			}
		}

	}
}
