package com.torvevio.cheb.hasni;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app from its launcher, as a user would, and saves a PNG of the screen it shows:
 *  mvn test -Dtest=StartApp [-Dentry=Audio73830]   writes target/screen.png
 * With <code>entry</code> the home screen's entry of that name is chosen first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		AppHost host = new AppHost(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity shown = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		// Without -Dentry the home screen itself is drawn.
		String entry = System.getProperty("entry", "");
		if (!entry.isEmpty())
		{
			ListView list = ((HomeActivity) shown).getListView();
			// The click position is the entry's index in home_entries.
			int position = Arrays.asList(app.getResources().getStringArray(R.array.home_entries)).indexOf(entry);
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
			Intent next = shadowOf(shown).getNextStartedActivity();
			// Only an intent naming a concrete component can be built here; otherwise the home
			// screen stays as the drawn screen.
			if (next != null && next.getComponent() != null)
			{
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				shown = Robolectric.buildActivity(type, next).setup().get();
			}
			// every address of this machine answers with a one-episode podcast feed: a screen's podcast entry expands
			try (LocalWeb web = new LocalWeb().serve("/", "application/rss+xml", ("<rss><channel><title>Podcast</title><item>"
					+ "<title>Episode 1</title><enclosure url=\"http://127.0.0.1:8000/podcast/1.mp3\"/></item></channel></rss>").getBytes()))
			{
				host.run();
			}
		}
		View root = shown.getWindow().getDecorView();
		assertNotNull(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Measure and layout at exactly 480x800 so the view fills the bitmap; the view has no real
		// window to do this for it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target/screen.png")))
		{
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
