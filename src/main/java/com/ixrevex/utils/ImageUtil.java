package com.ixrevex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

	/**
	 * Decodes a drawable resource; a width and height above 0 scale it to that size, 0, 0 keeps its
	 * own size.
	 */
	public static Bitmap getImageFromResource(Context context, int resId, int w, int h) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		// A failed decode gives null, which is passed through. Scaling ignores the aspect ratio.
		if (bitmap != null && w > 0 && h > 0)
			return Bitmap.createScaledBitmap(bitmap, w, h, true);
		return bitmap;
	}
}
