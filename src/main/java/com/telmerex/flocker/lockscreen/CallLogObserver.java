/*
 * Asks the owning CoreService to reschedule the lockscreen each time the observed content changes.
 */
package com.telmerex.flocker.lockscreen;

import android.database.ContentObserver;
import android.os.Handler;

final class CallLogObserver extends ContentObserver {

    private final CoreService service;

    CallLogObserver(CoreService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public final void onChange(boolean selfChange) {
        try {
            super.onChange(selfChange);
            // Any exception from the rescheduling is swallowed here, so it never reaches the
            // handler thread that delivers the change.
            service.scheduleLockscreen();
        } catch (Exception e) {
        }

    }

}
