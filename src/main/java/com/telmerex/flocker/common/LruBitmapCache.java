/*
 * Memory cache of bitmap drawables for BitmapCache, sized in kilobytes, that hands removed
 * drawables back to their owner.
 */
package com.telmerex.flocker.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

final class LruBitmapCache extends LruCache {

    final BitmapCache owner;

    LruBitmapCache(BitmapCache bitmapCache, int maxSize) {
        super(maxSize);
        owner = bitmapCache;
    }

    @Override
    protected final int sizeOf(Object key, Object value) {

        // Shifting the byte count right by 10 gives whole kilobytes. Anything under 1024 bytes
        // gives 0, which is raised to 1 so every entry counts against maxSize; for example, 500
        // bytes costs 1.
        int bitmapSize = BitmapCache.getBitmapSize((BitmapDrawable) value) >>> 10;
        return bitmapSize == 0 ? 1 : bitmapSize;
    }

    /**
     * Runs on eviction and on replacement or removal alike. Ref-counted drawables are only
     * unpinned. Others, on Honeycomb or later, add their bitmap to reusableBitmaps as a soft
     * reference, so the garbage collector can still reclaim it.
     */
    @Override
    protected final void entryRemoved(boolean evicted, Object key,
            Object oldValue, Object newValue) {

        BitmapDrawable drawable = (BitmapDrawable) oldValue;
        if (RefCountedBitmapDrawable.class.isInstance(drawable)) {
            // the drawable is no longer held by the memory cache
            ((RefCountedBitmapDrawable) drawable).setPinned(false);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // otherwise, keep the bitmap softly referenced for reuse
            owner.reusableBitmaps.add(new SoftReference<Bitmap>(drawable.getBitmap()));
        }

    }

}
