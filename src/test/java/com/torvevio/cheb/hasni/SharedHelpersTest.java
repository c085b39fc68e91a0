package com.torvevio.cheb.hasni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest
{
	/** A screen as the app's screens create dialog 0. */
	public static class Screen extends Activity
	{
		@Override
		protected Dialog onCreateDialog(int id)
		{
			return AboutDialogs.createAboutDialog(this);
		}
	}

	@Test
	public void timeFormatGivesMinutesAndTwoDigitSeconds()
	{
		assertEquals("0:00", TimeFormat.format(0));
		assertEquals("0:09", TimeFormat.format(9999));
		assertEquals("1:00", TimeFormat.format(60000));
		assertEquals("62:05", TimeFormat.format(3725000));
	}

	@Test
	public void periodicRunnerRepeatsUntilStopped()
	{
		final int[] runs = {0};
		PeriodicRunner runner = new PeriodicRunner(new Runnable()
		{
			public void run()
			{
				runs[0]++;
			}
		});
		runner.start();
		runner.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(3, runs[0]);
		runner.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(3, runs[0]);
	}

	@Test
	public void optionsMenusHoldTheScreensItemsAboutShowsDialogAndHomeGoesUp() throws Exception
	{
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		MenuBuilder menu = new MenuBuilder(screen);
		new MenuInflater(screen).inflate(R.menu.audio_list_options_menu, menu);
		new MenuInflater(screen).inflate(R.menu.default_options_menu, menu);
		assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
		assertTrue(menu.findItem(R.id.shuffle_mode).getSubMenu().findItem(R.id.shuffle_mode_off).isCheckable());
		assertTrue(menu.findItem(R.id.repeat_mode).getSubMenu().findItem(R.id.repeat_mode_all).isCheckable());

		assertTrue(ActionBarHelper.handleOptionsItem(screen, menu.findItem(R.id.about)));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("Version 4.6.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());

		ActionMenuItem home = new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, "");
		assertFalse(ActionBarHelper.handleOptionsItem(screen, home));
		PackageManager pm = screen.getPackageManager();
		ActivityInfo info = pm.getActivityInfo(screen.getComponentName(), PackageManager.GET_META_DATA);
		info.metaData = new Bundle();
		info.metaData.putString("android.support.PARENT_ACTIVITY", ".HomeActivity");
		shadowOf(pm).addOrUpdateActivity(info);
		assertTrue(ActionBarHelper.handleOptionsItem(screen, home));
		Intent up = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
	}

	private static void assertViews(View root, Object... idsAndTypes)
	{
		for (int i = 0; i < idsAndTypes.length; i += 2)
			assertTrue(((Class<?>) idsAndTypes[i + 1]).isInstance(root.findViewById((Integer) idsAndTypes[i])));
	}

	@Test
	public void layoutsHoldTheViewsTheScreensLookUp()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.audio_list);
		assertViews(activity.getWindow().getDecorView(), android.R.id.list, ListView.class,
				R.id.background_image, ImageView.class, R.id.background_frosting, View.class,
				R.id.music_controls, ViewStub.class);
		ViewStub stub = (ViewStub) activity.findViewById(R.id.music_controls);
		stub.setLayoutResource(R.layout.music_controls);
		assertViews(stub.inflate(), R.id.track_title, TextView.class, R.id.play, ImageButton.class,
				R.id.pause, ImageButton.class, R.id.prev, ImageButton.class, R.id.next, ImageButton.class,
				R.id.indicator_shuffle_box, View.class, R.id.indicator_shuffle, ImageView.class,
				R.id.indicator_repeat_box, View.class, R.id.indicator_repeat, ImageView.class,
				R.id.seekbar, SeekBar.class, R.id.time_current, TextView.class, R.id.time_total, TextView.class);
		View info = LayoutInflater.from(activity).inflate(R.layout.audio_track_info, null);
		assertViews(info, R.id.scrollview, ScrollView.class, R.id.title_text, TextView.class);
		for (String section : new String[] {"artist", "album", "year", "shoutcast", "description"})
		{
			for (String part : new String[] {"_heading", "_line", "_text"})
				assertViews(info, activity.getResources().getIdentifier(section + part, "id", activity.getPackageName()),
						part.equals("_text") ? TextView.class : View.class);
		}
	}
}
