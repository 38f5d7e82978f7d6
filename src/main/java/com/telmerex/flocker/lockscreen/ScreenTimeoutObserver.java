/*
 * Reads the system screen-off timeout for the owning CoreService each time the observed setting
 * changes, with 30000 ms as the fallback when the setting is missing.
 */
package com.telmerex.flocker.lockscreen;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

final class ScreenTimeoutObserver extends ContentObserver {

    private final CoreService service;

    ScreenTimeoutObserver(CoreService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);

        Settings.System.getInt(service.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
    }
}
