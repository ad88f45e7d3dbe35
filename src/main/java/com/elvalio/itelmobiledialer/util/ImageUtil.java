/*
 * Tries the photo uri first; a null uri, or one that yields no drawable, falls back to the
 * contact_placeholder resource.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.z_phone.zedfone_new.R;

/**
 * Shows a contact's photo, else the placeholder.
 */
public final class ImageUtil {
	public static void loadContactImage(Context context, String photoUri, ImageView imageView, String name) {
		imageView.setImageURI(photoUri == null ? null : Uri.parse(photoUri));
		if (imageView.getDrawable() == null) {
			imageView.setImageResource(R.drawable.contact_placeholder);
		}
	}
}
