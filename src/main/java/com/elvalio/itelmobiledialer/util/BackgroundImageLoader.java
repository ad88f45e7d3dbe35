/*
 * One shared instance remembers the last ImageView passed to loadBackground, and
 * applyCustomization later shows or hides that same view.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the app's custom background, an image file in its files folder, while customization is
 * enabled.
 */
public final class BackgroundImageLoader {
	private static final BackgroundImageLoader instance = new BackgroundImageLoader();
	private ImageView imageView;

	private BackgroundImageLoader() {
	}

	public static BackgroundImageLoader getInstance(Context context) {
		return instance;
	}

	public void loadBackground(Context context, ImageView imageView, String fileName) {
		this.imageView = imageView;
		File file = new File(context.getFilesDir(), fileName);
		// A missing file leaves the view's current drawable, so applyCustomization then shows the
		// view only if it already had a drawable.
		if (file.isFile()) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		}
	}

	public void applyCustomization(Context context, boolean enabled) {
		if (imageView != null) {
			// The view is hidden with GONE when customization is off or no drawable is set; before
			// any loadBackground call nothing happens.
			imageView.setVisibility(enabled && imageView.getDrawable() != null ? View.VISIBLE : View.GONE);
		}
	}
}
