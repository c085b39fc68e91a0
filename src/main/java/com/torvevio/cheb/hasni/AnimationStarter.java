/*
 * Runnable that starts a stored animation on a view when run, holding the view only weakly so a
 * pending run does not keep it reachable; it does nothing once the view has been collected.
 */
package com.torvevio.cheb.hasni;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/** Starts an animation on a <code>View</code>. */
final class AnimationStarter implements Runnable
{
	private final WeakReference<View>													viewRef;
	private final Animation														animation;

	public AnimationStarter(final View view, final Animation animation)
	{
		viewRef = new WeakReference<View>(view);
		this.animation = animation;
	}

	@Override
	public final void run()
	{
		final View view = viewRef.get();
		if(view != null	&& animation != null)
		{
			// Only views marked GONE are skipped; INVISIBLE views still receive the animation.
			if(view.getVisibility() != View.GONE)
			{
				view.startAnimation(animation);
			}
		}
	}
}
