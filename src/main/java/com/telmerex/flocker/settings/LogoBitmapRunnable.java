/*
 * Puts the given bitmap into the logo screen's image view, wrapped in a BitmapDrawable; as a
 * Runnable it lets code on another thread hand this view update to the thread that runs it.
 */
package com.telmerex.flocker.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 在界面上显示Logo图片.
 */
final class LogoBitmapRunnable implements Runnable {

    final LogoScreenActivity activity;

    final Bitmap bitmap;

    LogoBitmapRunnable(LogoScreenActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        BitmapDrawable drawable = new BitmapDrawable(this.bitmap);
        activity.logoView.setImageDrawable(drawable);
    }
}
