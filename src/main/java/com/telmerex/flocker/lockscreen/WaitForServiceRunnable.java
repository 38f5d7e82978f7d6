/*
 * Refreshes the activity window and reposts itself every 300 ms on the activity's handler until
 * CoreService reports it has finished itself.
 */
package com.telmerex.flocker.lockscreen;

import com.telmerex.flocker.common.AppUtils;

final class WaitForServiceRunnable implements Runnable {

    private final LockscreenActivity activity;

    WaitForServiceRunnable(LockscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppUtils.refreshWindow(activity);

        // The check runs after each refresh, so the window is refreshed at least once even when
        // the service has already finished.
        if (!CoreService.isSelfFinished()) 
            activity.handler.postDelayed(this, 300);
    }

}
