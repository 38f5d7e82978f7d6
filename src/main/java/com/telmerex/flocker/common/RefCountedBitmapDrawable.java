package com.telmerex.flocker.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A drawable whose bitmap is recycled once no memory cache holds it any more.
 */
final class RefCountedBitmapDrawable extends BitmapDrawable {
    private int pinCount;

    RefCountedBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    synchronized void setPinned(boolean pinned) {
        pinCount += pinned ? 1 : -1;
        final Bitmap bitmap = getBitmap();
        if (pinCount <= 0 && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
