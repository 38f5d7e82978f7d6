/*
 * Finishes the lockscreen through LockscreenActivity.finishUnlock when an unlock event arrives,
 * then resets the shared AppConfig.lockController.
 */
package com.telmerex.flocker.lockscreen;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.event.EventListener;
import com.brilezo.lock.event.UnlockEvent;

final class LockscreenUnlockCallback implements EventListener<UnlockEvent> {

    private final LockscreenActivity activity;

    LockscreenUnlockCallback(LockscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onEvent(UnlockEvent event) {
        try {
            LockscreenActivity.finishUnlock(activity);

            // The reset runs only if finishUnlock returns normally; any exception skips it and is
            // swallowed.
            AppConfig.lockController.reset();
        } catch (Exception e) {
        }
    }
}
