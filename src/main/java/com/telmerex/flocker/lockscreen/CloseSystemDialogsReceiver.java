package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * System dialogs closing (the home or recents key) over an unfinished lock screen schedule a
 * lock check, which brings the lock screen back over the home screen.
 */
final class CloseSystemDialogsReceiver extends LockReceiverBase {

    CloseSystemDialogsReceiver(CoreService service) {
        super(service);
    }

    @Override
    public IntentFilter createIntentFilter() {
        return new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CoreService.isLockscreenHidden()) {
            service.scheduleLockCheck();
        }
    }
}
