package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The user passed the system keyguard (LockscreenReceiver forwards USER_PRESENT as
 * SELF_USER_PRESENT while the service runs): the keyguard lock is reset and disabled again, and an
 * unfinished lock screen is checked at once.
 */
final class UserPresentReceiver extends LockReceiverBase {

    UserPresentReceiver(CoreService service) {
        super(service);
    }

    @Override
    public IntentFilter createIntentFilter() {
        return new IntentFilter("android.intent.action.SELF_USER_PRESENT");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.reenableKeyguardIfNeeded(false);
        service.disableKeyguardIfNeeded(false);
        if (CoreService.isLockscreenHidden()) {
            CoreService.postLockCheckNow();
        }
    }
}
