package com.telmerex.flocker.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * The actual {@link BackgroundTask} that will asynchronously process the image.
 */
final class ImageLoadTask extends BackgroundTask {
    Object data;

    final ImageLoader loader;
    /**
     * A weak reference, so a pending task does not keep a discarded view alive.
     */
    private final WeakReference<ImageView> imageViewRef;

    public ImageLoadTask(ImageLoader loader, ImageView imageView) {
        this.loader = loader;
        imageViewRef = new WeakReference<>(imageView);
    }

    /**
     * Returns the view only while it still points at this task. A view reused for other data
     * returns null, so stale results are never shown.
     */
    private ImageView getAttachedImageView() {
        final ImageView imageView = imageViewRef.get();

        if (this == ImageLoader.getBitmapWorkerTask(imageView)) {
            return imageView;
        }

        return null;
    }

    /**
     * The main process method, which will be called by the BackgroundTask in the background
     * thread
     *
     * @param params The data to load bitmap, if the length of data is 2, will use data as
     *               memory cache key and refer to it to find disk cache
     * @return The cached drawable of the bitmap, or null
     */
    private BitmapDrawable loadBitmapInBackground(Object... params) {
        // data is read by loadImageWithCacheKey to detect a duplicate request. The memory key here
        // is String.valueOf(data) without any tag suffix.
        data = params[0];
        final String cacheKey = String.valueOf(data);

        // Wait here if work is paused and the task is not cancelled
        synchronized (loader.pauseWorkLock) {
            // The condition is rechecked after every wake. Cancellation ends the wait because
            // onCancelledWithResult notifies this lock.
            while (loader.pauseWork && !isCancelled()) {
                try {
                    loader.pauseWorkLock.wait();
                } catch (InterruptedException ignore) {}
            }
        }

        Bitmap bitmap = null;
        Bitmap modifiedBitmap = null;
        // Check here to see if the task has been cancelled
        if (loader.cache != null && !isCancelled() && getAttachedImageView() != null
                && !loader.exitTasksEarly) {
            // Four-param entries are stored under the size suffix below, so they are looked up
            // under it too.
            bitmap = loader.cache.getBitmap(params.length == 2 ? cacheKey
                    : cacheKey + params[1] + "*" + params[2]);
        }

        // Case 1: Bitmap cache is not found, process bitmap
        if (bitmap == null && !isCancelled() && getAttachedImageView() != null
                && !loader.exitTasksEarly) {
            // two params: data and decode hint; four params: data, width, height and decode hint
            if (params.length == 2) {
                bitmap = loader.processBitmapForKey(params[0], (String) params[1]);
                if (bitmap == null) {
                    // Decoders return null after OutOfMemoryError, so one retry follows a GC
                    // request.
                    System.gc();
                    bitmap = loader.processBitmapForKey(params[0], (String) params[1]);
                }
            } else {
                bitmap = loader.processBitmap(params[0], (Integer) params[1], (Integer) params[2], (String) params[3]);
                if (bitmap == null) {
                    System.gc();
                    bitmap = loader.processBitmap(params[0], (Integer) params[1], (Integer) params[2], (String) params[3]);
                }
            }

            final ImageView attachedImageView = getAttachedImageView();
            if (attachedImageView != null && attachedImageView.getTag() != null) {
                modifiedBitmap = bitmap;
                // drop the tagged copy when it is the same as the original bitmap
                if (bitmap != null && (Build.VERSION.SDK_INT >= 12 && bitmap.sameAs(modifiedBitmap)
                        || BitmapCache.getBitmapSize(bitmap) == BitmapCache.getBitmapSize(modifiedBitmap))) {
                    modifiedBitmap = null;
                }
            }
        }

        // Case 2: bitmap is found or processed, save it to the cache
        if (bitmap != null) {
            BitmapDrawable value = null;
            if (loader.cache != null) {
                if (modifiedBitmap == null) {
                    if (params.length == 2) {
                        value = loader.cache.put(cacheKey, bitmap, loader.resources);
                    } else {
                        // Four-param entries are keyed by data, width, "*" and height. For
                        // example, "a", 100, 200 gives "a100*200".
                        value = loader.cache.put(cacheKey + params[1] + "*" + params[2],
                                bitmap, loader.resources);
                    }
                } else {
                    final ImageView attachedImageView = getAttachedImageView();
                    if (attachedImageView != null && attachedImageView.getTag() != null) {
                        if (params.length == 2) {
                            value = loader.cache
                                    .put(cacheKey + "-" + attachedImageView.getTag(),
                                            modifiedBitmap, loader.resources);
                        } else {
                            value = loader.cache.put(
                                    cacheKey + params[1] + "*" + (params[2] + "-" + attachedImageView.getTag()),
                                    modifiedBitmap, loader.resources);
                        }
                        // The tagged copy alone is cached and returned; the original is recycled.
                        bitmap.recycle();
                        return value;
                    } else {
                        bitmap.recycle();
                        modifiedBitmap.recycle();
                    }
                }
            } else {
                // Without a cache, the bitmap is shown uncached.
                value = new BitmapDrawable(loader.resources, bitmap);
            }
            return value;
        } else {
            // Nothing is found, no bitmap
            return null;
        }
    }

    @Override
    protected final BitmapDrawable doInBackground(Object[] params) {
        return loadBitmapInBackground(params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        BitmapDrawable value = (BitmapDrawable) result;
        // Results of cancelled tasks or after exitTasksEarly are dropped.
        if (isCancelled() || loader.exitTasksEarly) {
            value = null;
        }

        final ImageView imageView = getAttachedImageView();
        if (value != null && imageView != null) {
            loader.setImageDrawable(imageView, value);
        }
    }

    @Override
    protected final void onCancelledWithResult(Object result) {
        super.onCancelledWithResult(result);
        // Wakes tasks waiting while work is paused.
        synchronized (loader.pauseWorkLock) {
            loader.pauseWorkLock.notifyAll();
        }
    }
}
