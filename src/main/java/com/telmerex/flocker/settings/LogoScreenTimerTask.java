/*
 * Runs on each timer tick of the logo screen, counting down the activity's remainingTicks. The
 * logo ends when the count reaches 1 or when the stored logo is unusable. Otherwise it rereads the
 * logo path and expiry time from preferences and shows the cached logo bitmap.
 */
package com.telmerex.flocker.settings;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brilezo.lock.image.BitmapCacheHelper;
import com.brilezo.lock.prefs.LogoRms;
import com.telmerex.flocker.FLockerApp;

import java.util.TimerTask;

/**
 * 循环动画定时器.
 */
final class LogoScreenTimerTask extends TimerTask {

    final LogoScreenActivity activity;

    LogoScreenTimerTask(LogoScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.remainingTicks == 1) {
            activity.finishLogo();
        } else {
            activity.remainingTicks--;
            LogoRms lr = new LogoRms(activity.getApplicationContext());
            String logoPath = lr.getLogoPath();
            long logoTime = lr.getLogoTime();
            lr.release();

            // Ends the logo when there is no path, no time, or a time already past; e.g. a
            // logoTime one second before now ends it on this tick.
            if (TextUtils.isEmpty(logoPath) || logoTime == 0 ||
                    (logoTime != 0 && logoTime < System.currentTimeMillis())) {
                activity.finishLogo();
            } else {
                Bitmap bitmap = BitmapCacheHelper.getLogoBitmap(((FLockerApp) activity.getApplication()).getBitmapCache());
                // A recycled bitmap cannot be drawn, so it is treated like a missing one.
                if (bitmap == null || bitmap.isRecycled()) {
                    activity.finishLogo();
                } else {
                    activity.showLogo(bitmap);
                }
            }
        }
    }
}
