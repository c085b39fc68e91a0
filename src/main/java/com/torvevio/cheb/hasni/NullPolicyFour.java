/*
 * Ad policy that declines everything: it reports itself unsupported, every show check returns
 * false, and its size is zero by zero.
 */
package com.torvevio.cheb.hasni;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Policy that never applies. */
public final class NullPolicyFour extends AdPolicyBase
{
	@Override
	protected final boolean isSupported()
	{
		return false;
	}

	@Override
	public final boolean canShow(Activity activity)
	{
		return false;
	}

	@Override
	protected final boolean canShowIn(Activity activity, View view)
	{
		return false;
	}

	/**
	 * Returns false whatever the group or slot, including null arguments.
	 */
	@Override
	public final boolean canShowInGroup(Activity activity, ViewGroup group,
			AdSlot slot)
	{
		return false;
	}

	@Override
	protected final int getWidth()
	{
		return 0;
	}

	@Override
	protected final int getHeight()
	{
		return 0;
	}

}
