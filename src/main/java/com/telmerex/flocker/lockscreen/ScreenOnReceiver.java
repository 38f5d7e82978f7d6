package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * When the screen lights up while the lock screen is unfinished, a lock check follows so that a
 * lock screen left behind another window comes back.
 */
final class ScreenOnReceiver extends LockReceiverBase {

    ScreenOnReceiver(CoreService service) {
        super(service);
    }

    @Override
    public IntentFilter createIntentFilter() {
        return new IntentFilter(Intent.ACTION_SCREEN_ON);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CoreService.isLockscreenHidden()) {
            CoreService.postLockCheckDelayed();
        }
    }
}
