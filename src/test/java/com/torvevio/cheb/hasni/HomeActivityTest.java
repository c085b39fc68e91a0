/*
 * Builds HomeActivity through its full lifecycle and checks its list: ten rows, the last being the
 * store link, whose click is expected to start a VIEW intent for the app's market page.
 */
package com.torvevio.cheb.hasni;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest
{
	/**
	 * performItemClick needs the row's view; getView with a null convertView builds a fresh one,
	 * and the position is passed as the id too.
	 */
	private static void choose(HomeActivity home, int position)
	{
		ListView list = home.getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void listsTheNineScreensAndTheStoreLink()
	{
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Nine screens plus the link, which sits last at index 9.
		assertEquals(10, home.getListView().getAdapter().getCount());
		assertEquals("More apps", home.getListView().getAdapter().getItem(9));
	}

	@Test
	public void storeLinkOpensTheStorePage()
	{
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		choose(home, 9);
		// The click is recorded by the shadow rather than opening anything; this returns that
		// intent.
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.torvevio.cheb.hasni", view.getDataString());
	}
}
