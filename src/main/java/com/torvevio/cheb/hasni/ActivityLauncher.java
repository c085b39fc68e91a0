package com.torvevio.cheb.hasni;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Manages an activity launch.
 * Launches a class by name, either as an activity through an
 * <code>Intent</code> or by calling its <code>runIntent</code> methods. */
public final class ActivityLauncher
{
	/** Launches the specified <code>Intent</code> activity.
	 *
	 * @param activity			the <code>Activity</code> to use as a parent
	 * @param intent 			the <code>Intent</code> for new <code>Activity</code>
	 */
	public static void launch(Activity activity, Intent intent)
	{
		ActivityTracker.reportInteraction();
		ActivityTracker.execute(activity,
				new IntentRunnable(activity, intent));
	}

	/** Launches the specified <code>Class</code> as activity
	 * by runtime cast,	or calls its <code>runIntent</code> methods.
	 *
	 * @param activity 			the <code>Activity</code> to use as a parent
	 * @param action 			the class name relative to the package
	 * @param log 				a name used in the error message
	 */
	public static void launchByName(Activity activity, String action, String log)
	{
		// The name is resolved against the app's package, so an action of "Player" loads the class
		// "<package name>.Player".
		action = activity.getPackageName() + "." + action;
		try
		{
			Class type = Class.forName(action);
			// Activity subclasses are started through an Intent; any other class needs a
			// no-argument constructor for newInstance.
			if(Activity.class.isAssignableFrom(type)) // Activity-derived?
			{
				Intent i = new Intent(activity, type);
				// If the activity is already in the task, the activities above it are finished
				// instead of a new copy being stacked.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityTracker.reportInteraction();
				ActivityTracker.execute(activity,
						new IntentRunnable(activity, i));
			}
			else	// otherwise call its runIntent methods
			{
				final Object o = type.newInstance();
				// Every declared method named runIntent is invoked, each with the activity as its
				// only argument.
				for(final Method m : type.getDeclaredMethods())
				{
					if(m.getName().equals("runIntent"))
					{
						try
						{
							// An exception thrown inside one runIntent is swallowed here, so the
							// remaining runIntent methods still run.
							m.invoke(o, activity);
						}
						catch(InvocationTargetException e)
						{
						}
					}
				}
			}
		}
		catch(InstantiationException e)
		{
		}
		catch(IllegalAccessException e)
		{
		}
		catch(ClassNotFoundException e)
		{
			action = "Unknown class '" + action + "' for '" +
			log + "' activity.";
		}
	}
}
