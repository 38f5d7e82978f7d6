package com.brilezo.lock.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.brilezo.lock.prefs.LogoRms;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.BitmapCache;

/**
 * Bitmaps read through the app's BitmapCache.
 */
public final class BitmapCacheHelper {

    /**
     * The splash logo at LogoRms' path, from the memory cache or decoded from the file and
     * cached under its path; null without a path or a readable image.
     */
    public static Bitmap getLogoBitmap(BitmapCache cache) {
        LogoRms lr = new LogoRms(FLockerApp.appContext);
        String path = lr.getLogoPath();
        lr.release();
        if (path == null) {
            return null;
        }
        BitmapDrawable cached = cache.getDrawable(path);
        if (cached != null) {
            return cached.getBitmap();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            cache.put(path, bitmap, FLockerApp.appContext.getResources());
        }
        return bitmap;
    }
}
