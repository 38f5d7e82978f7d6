package com.telmerex.flocker.common;

import android.content.Context;
import android.os.Handler;

/**
 * Requests the device location for the lock service (type of AppConfig.lockManager). Results go
 * to the service handler as what=1 messages.
 */
public class LocationHelper {
    Handler handler;
    /** The last location code; 0 until a location is known. */
    int lockValue;

    public LocationHelper(Context context, Handler handler) {
        this.handler = handler;
    }

    public int getLockValue(boolean refresh) {
        return lockValue;
    }

    public void stop() {
        handler = null;
    }
}
