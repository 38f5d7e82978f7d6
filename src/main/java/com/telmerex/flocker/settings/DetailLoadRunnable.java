/*
 * Checks whether appInfo's package is installed and stores the result in appInfo. It then sends
 * message 2000 so DetailImageHandler updates the toggle image; an exception prints its trace and
 * skips the message.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.common.AppUtils;

final class DetailLoadRunnable implements Runnable {
    final DetailPopAppScreenActivity activity;

    DetailLoadRunnable(DetailPopAppScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            activity.appInfo.setInstalled(AppUtils.isAppInstalled(activity,
                    activity.appInfo.getPackageName()));
            activity.handler.sendEmptyMessage(2000);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
