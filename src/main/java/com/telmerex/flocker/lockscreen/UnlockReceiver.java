package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * When the lock screen reports that it finished itself, the device counts as unlocked.
 */
final class UnlockReceiver extends LockReceiverBase {

    UnlockReceiver(CoreService service) {
        super(service);
    }

    @Override
    public IntentFilter createIntentFilter() {
        return new IntentFilter("com.telmerex.flocker.home.UPDATE_LOCKSCREEN_STATE");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("com.telmerex.flocker.home.EXTRA_LOCKSCREEN_SELF_FINISHED", false)) {
            CoreService.setLocked(false);
        }
    }
}
