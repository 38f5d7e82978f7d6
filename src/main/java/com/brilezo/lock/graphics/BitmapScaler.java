package com.brilezo.lock.graphics;

import android.graphics.Bitmap;

/**
 * Scales bitmaps by a factor.
 */
public final class BitmapScaler {
	private BitmapScaler() {
	}

	/**
	 * The bitmap scaled by factor (at least 1 px a side); the source is recycled when recycle is
	 * set and a new bitmap was made.
	 */
	public static Bitmap scaleBitmap(Bitmap source, float factor, boolean recycle) {
		final Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * factor)),
				Math.max(1, Math.round(source.getHeight() * factor)), true);
		if (recycle && scaled != source) {
			source.recycle();
		}
		return scaled;
	}
}
