package com.telmerex.flocker.common;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A memory cache of drawables (sized in KiB) with an optional disk cache behind it. Bitmaps that
 * leave the memory cache are kept softly for reuse as BitmapFactory.Options.inBitmap.
 */
public final class BitmapCache {
    private final CacheConfig config;
    private final LruBitmapCache memoryCache;
    private DiskCache diskCache;

    final Collection<SoftReference<Bitmap>> reusableBitmaps =
            Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());

    public BitmapCache(CacheConfig config) {
        this.config = config;
        memoryCache = new LruBitmapCache(this, config.memoryCacheSize);
        resume();
    }

    public BitmapDrawable getDrawable(String key) {
        return (BitmapDrawable) memoryCache.get(key);
    }

    /**
     * Reads the disk cache; null without one or on a miss.
     */
    public Bitmap getBitmap(String key) {
        final DiskCache disk = diskCache;
        return disk != null ? disk.get(key) : null;
    }

    public BitmapDrawable put(String key, Bitmap bitmap, Resources resources) {
        final BitmapDrawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            drawable = new BitmapDrawable(resources, bitmap);
        } else {
            // Without inBitmap reuse the bitmap is recycled once the memory cache drops it.
            drawable = new RefCountedBitmapDrawable(resources, bitmap);
            ((RefCountedBitmapDrawable) drawable).setPinned(true);
        }
        memoryCache.put(key, drawable);
        final DiskCache disk = diskCache;
        if (disk != null) {
            disk.put(key, bitmap);
        }
        return drawable;
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    public void flush() {
        final DiskCache disk = diskCache;
        if (disk != null) {
            disk.flush();
        }
    }

    /**
     * Opens the disk cache again after close(), when the config enables one.
     */
    public void resume() {
        if (config.diskCacheEnabled && diskCache == null) {
            diskCache = new DiskCache(config.diskCacheDir);
        }
    }

    public void close() {
        final DiskCache disk = diskCache;
        diskCache = null;
        if (disk != null) {
            disk.close();
        }
    }

    /**
     * Takes a reusable bitmap that can hold the image the options describe, or null.
     */
    public Bitmap getReusableBitmap(BitmapFactory.Options options) {
        synchronized (reusableBitmaps) {
            final Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
            while (iterator.hasNext()) {
                final Bitmap item = iterator.next().get();
                if (item == null || !item.isMutable()) {
                    iterator.remove();
                } else if (canUseForInBitmap(item, options)) {
                    iterator.remove();
                    return item;
                }
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options options) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat only a bitmap of the same size, decoded without sampling, fits.
            return candidate.getWidth() == options.outWidth
                    && candidate.getHeight() == options.outHeight && options.inSampleSize == 1;
        }
        final int sample = Math.max(options.inSampleSize, 1);
        final int width = (options.outWidth + sample - 1) / sample;
        final int height = (options.outHeight + sample - 1) / sample;
        return width * height * bytesPerPixel(candidate.getConfig()) <= candidate.getAllocationByteCount();
    }

    private static int bytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        }
        return 4;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public static int getBitmapSize(BitmapDrawable drawable) {
        return getBitmapSize(drawable.getBitmap());
    }
}
