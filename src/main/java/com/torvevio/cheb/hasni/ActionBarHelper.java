package com.torvevio.cheb.hasni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/** Sets up the screens' action bar and handles the app-wide items of their options menu.
 * A screen's style is its place in the app's list of screens (the home screen's entries),
 * which gives the title the action bar shows. */
final class ActionBarHelper
{
	private ActionBarHelper() {}

	/** The style of the screen <code>context</code>, -1 when it is not in the list. */
	static int getStyle(Context context)
	{
		return Arrays.asList(context.getResources().getStringArray(R.array.home_entries))
				.indexOf(context.getClass().getSimpleName());
	}

	/** The title of the screen of style <code>style</code>. */
	static String getTitle(Context context, int style)
	{
		return context.getResources().getStringArray(R.array.home_titles)[style];
	}

	static void setHomeOptions(ActionBar actionBar, boolean showTitle, boolean homeAsUp)
	{
		actionBar.setDisplayShowTitleEnabled(showTitle);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/** Shows the title of the screen's style. */
	static void applyStyle(Activity activity, ActionBar actionBar, int style)
	{
		actionBar.setTitle(getTitle(activity, style));
		actionBar.setDisplayShowTitleEnabled(true);
	}

	/** Sets the title of the screen's style again when the screen starts. */
	static void refreshStyle(ActionBar actionBar, int style)
	{
		actionBar.setTitle(getTitle(actionBar.getThemedContext(), style));
	}

	/** Handles the items of <code>default_options_menu</code> and the home button:
	 * About shows dialog 0, home goes up to the parent screen. */
	static boolean handleOptionsItem(Activity activity, MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.about:
				activity.showDialog(0);
				return true;
			case android.R.id.home:
				String parent = getParentActivity(activity);
				if (parent == null)
					return false;
				activity.startActivity(new Intent().setClassName(activity, parent)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				activity.finish();
				return true;
		}
		return false;
	}

	/** The class name of the parent the manifest gives <code>activity</code>, or null. */
	static String getParentActivity(Activity activity)
	{
		try
		{
			ActivityInfo info = activity.getPackageManager().getActivityInfo(
					activity.getComponentName(), PackageManager.GET_META_DATA);
			String parent = info.metaData == null ? null
					: info.metaData.getString("android.support.PARENT_ACTIVITY");
			if (parent != null && parent.startsWith("."))
				parent = activity.getPackageName() + parent;
			return parent;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}
}
