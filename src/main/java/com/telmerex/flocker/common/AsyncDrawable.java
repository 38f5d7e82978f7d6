package com.telmerex.flocker.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * The placeholder an ImageView shows while its ImageLoadTask runs; it links the view to the task.
 */
final class AsyncDrawable extends BitmapDrawable {
    private final WeakReference<ImageLoadTask> taskRef;

    AsyncDrawable(Resources resources, Bitmap bitmap, ImageLoadTask task) {
        super(resources, bitmap);
        taskRef = new WeakReference<>(task);
    }

    ImageLoadTask getTask() {
        return taskRef.get();
    }
}
