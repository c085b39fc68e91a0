package com.torvevio.cheb.hasni;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/** Loads the screens' large background images. */
final class ImageLoader
{
	private ImageLoader() {}

	/** Shows the bitmap <code>drawableRes</code> in <code>view</code>, decoded at the
	 * smallest power-of-two fraction of its size that still covers the view
	 * (the screen, while the view is not laid out yet). */
	static void load(ImageView view, Resources resources, int drawableRes)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, drawableRes, options);
		DisplayMetrics screen = resources.getDisplayMetrics();
		int width = view.getWidth() > 0 ? view.getWidth() : screen.widthPixels;
		int height = view.getHeight() > 0 ? view.getHeight() : screen.heightPixels;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height)
		{
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		view.setImageBitmap(BitmapFactory.decodeResource(resources, drawableRes, options));
	}
}
