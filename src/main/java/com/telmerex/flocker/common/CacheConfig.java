package com.telmerex.flocker.common;

import android.content.Context;

import java.io.File;

/**
 * Settings for a BitmapCache: memory cache size in KiB and the disk cache, a folder named after
 * the cache in the app's cache directory.
 */
public final class CacheConfig {
    public int memoryCacheSize = 5 * 1024;
    public boolean diskCacheEnabled = true;
    final File diskCacheDir;

    public CacheConfig(Context context, String uniqueName) {
        diskCacheDir = new File(context.getCacheDir(), uniqueName);
    }
}
