package com.telmerex.flocker.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Loads bitmaps into ImageViews on background threads, with a placeholder, an optional cache,
 * pause and resume, and a fade-in.
 */
public abstract class ImageLoader {
    /**
     * Context and its related fields
     */
    protected Context context;
    protected Resources resources;

    /**
     * Placeholder and its related fields
     */
    protected Bitmap placeholder;
    /**
     * -1 means no background resource is set.
     */
    protected int backgroundResId = -1;

    /**
     * Cache
     */
    protected BitmapCache cache;

    /**
     * pause and resume
     */
    protected boolean pauseWork = false;
    /**
     * Guards pauseWork. Paused tasks wait on this lock until setPauseWork(false) or cancellation
     * wakes them.
     */
    final Object pauseWorkLock = new Object();

    /**
     * exit
     */
    boolean exitTasksEarly = false;

    /**
     * transition
     */
    boolean fadeIn = true;

    /**
     * Create with context
     *
     * @param context context
     */
    protected ImageLoader(Context context) {
        super();
        resources = context.getResources();
        this.context = context;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Methods the Loader and its sub-class implement

    /**
     * Subclasses should override this to define any processing work that must happen to produce
     * the final bitmap. This will be executed in a thread or a pool of threads depending on the
     * nature of the work.
     *
     * @param data The data to identify which bitmap to process. This data will be the same
     *             value passed to {@link #loadImage(Object, android.widget.ImageView)}.
     * @return The processed bitmap
     */
    protected abstract Bitmap processBitmap(Object data, int reqWidth, int reqHeight, String decodeHint);

    /**
     * Like processBitmap, but without an explicit size.
     *
     * @param data The data to identify which bitmap to process.
     * @return The processed bitmap
     */
    protected abstract Bitmap processBitmapForKey(Object data, String decodeHint);

    /**
     * Force a flush of the cache
     */
    protected void flushCache() {
        if (cache != null) {
            cache.flush();
        }
    }

    public void setImageResource(final int resId) {
        // Views may still draw the old placeholder, so it is dropped, not recycled.
        placeholder = null;
        try {
            // On OutOfMemoryError, placeholder stays null and backgroundResId keeps its previous
            // value.
            placeholder = BitmapFactory.decodeResource(resources, resId);
            backgroundResId = resId;
            // If decodeResource returned null, this resets the id just stored back to -1.
            recycleBitmap();
        } catch (OutOfMemoryError ignored) {}
    }

    public final void setImageCache(BitmapCache cache) {
        this.cache = cache;
        // 1: flush the cache in the background
        new LoaderControlTask(this).execute(1);
    }

    public final void loadImage(Object data, ImageView imageView) {
        loadImageWithCacheKey(data, imageView, null);
    }

    public final void setPlaceholder(int resId) {
        setImageResource(resId);
    }

    public final void setBitmapCache(BitmapCache cache) {
        setImageCache(cache);
    }

    public final void setPaused(boolean paused) {
        setPauseWork(paused);
    }

    /** Loading waits while the list scrolls. */
    public final void setScrolling(boolean scrolling) {
        setPauseWork(scrolling);
    }

    public final void loadUri(Uri uri, ImageView imageView) {
        loadImage(uri, imageView);
    }

    /** Shows the image at localPath, first downloading it from url when it is not there. */
    public final void loadUrl(String url, ImageView imageView, String localPath) {
        loadImageWithCacheKey(url, imageView, localPath);
    }

    public final void loadImage(String url, ImageView imageView, String localPath) {
        loadImageWithCacheKey(url, imageView, localPath);
    }

    public final void loadImageWithCacheKey(Object data, ImageView imageView, String cacheKey) {
        // Null data loads nothing and leaves the view unchanged.
        if (data == null) {
            return;
        }
        BitmapDrawable bitmapDrawable = null;
        if (cache != null) {
            if (!TextUtils.isEmpty(cacheKey)) {
                bitmapDrawable = cache.getDrawable("file://" + cacheKey
                        + (imageView.getTag() != null ? ("-" + imageView.getTag()) : ""));
            }
            if (bitmapDrawable == null) {
                bitmapDrawable = cache.getDrawable(String.valueOf(data)
                        + (imageView.getTag() != null ? ("-" + imageView.getTag()) : ""));
            }
        }

        // the bitmap is cached, display it
        if (bitmapDrawable != null) {
            imageView.setImageDrawable(bitmapDrawable);
        } else {
            boolean cancelPotentialWork = true;
            final ImageLoadTask oldImageLoadTask = getBitmapWorkerTask(imageView);
            if (oldImageLoadTask != null) {
                final Object bitmapData = oldImageLoadTask.data;
                // If the view is already loading equal data, that task is kept; any other pending
                // task is cancelled.
                if (bitmapData == null || !bitmapData.equals(data)) {
                    oldImageLoadTask.cancel();
                } else {
                    cancelPotentialWork = false;
                }
            }

            if (cancelPotentialWork) {
                final ImageLoadTask task = new ImageLoadTask(this, imageView);
                // The AsyncDrawable shows the placeholder and links the view to its task, which
                // getBitmapWorkerTask relies on.
                final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, placeholder, task);
                imageView.setImageDrawable(asyncDrawable);
                // Two parameters, data and cacheKey, make ImageLoadTask use processBitmapForKey
                // with cacheKey as the decode hint.
                task.executeOnExecutor(BackgroundTask.fixedThreadExecutor, data, cacheKey);
            }
        }
    }

    public final void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        // Unpausing wakes waiting tasks so they see exitTasksEarly and stop.
        setPauseWork(false);
    }

    /**
     * Release the memory cache
     */
    protected void clearMemoryCache() {
        if (cache != null) {
            cache.clearMemoryCache();
        }
    }

    public final void setPauseWork(boolean pauseWorkFlag) {
        synchronized (pauseWorkLock) {
            pauseWork = pauseWorkFlag;
            if (!pauseWork) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    protected void resumeCache() {
        if (cache != null) {
            cache.resume();
        }
    }

    /**
     * Close the cache
     */
    protected void closeCache() {
        if (cache != null) {
            cache.close();
            // Cleared so later cache calls become no-ops.
            cache = null;
        }
    }

    /**
     * Show the drawable, fading it in over the placeholder when fadeIn is set.
     */
    void setImageDrawable(ImageView imageView, Drawable drawable) {
        if (fadeIn) {
            final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT), drawable});
            // Without a background resource, the placeholder bitmap is set as the background so
            // the 200 ms fade starts over it.
            if (-1 == backgroundResId) {
                if (Build.VERSION.SDK_INT >= 16) {
                    imageView.setBackground(new BitmapDrawable(resources, placeholder));
                } else {
                    imageView.setBackgroundDrawable(new BitmapDrawable(resources, placeholder));
                }
            } else {
                imageView.setBackgroundResource(backgroundResId);
            }
            imageView.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(200);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Returns null for a null view or a view not currently showing an AsyncDrawable.
     */
    static ImageLoadTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * Recycle the placeholder if it is a nine-patch; reset the background resource when there is
     * no placeholder
     */
    protected final void recycleBitmap() {
        // Only a nine-patch placeholder is recycled. With no placeholder, the background resource
        // is reset to -1.
        if (placeholder != null) {
            if (NinePatch.isNinePatchChunk(placeholder.getNinePatchChunk())) {
                placeholder.recycle();
                placeholder = null;
            }
        } else {
            backgroundResId = -1;
        }
    }
}
