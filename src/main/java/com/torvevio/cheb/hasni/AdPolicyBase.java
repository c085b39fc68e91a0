package com.torvevio.cheb.hasni;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Decides where ads may be shown. Stand-in: the ad service is not part of this app;
 * only its policy type is kept so the policies that never apply compile. */
abstract class AdPolicyBase
{
	protected abstract boolean isSupported();

	public abstract boolean canShow(Activity activity);

	protected abstract boolean canShowIn(Activity activity, View view);

	public abstract boolean canShowInGroup(Activity activity, ViewGroup group,
			AdSlot slot);

	protected abstract int getWidth();

	protected abstract int getHeight();
}
