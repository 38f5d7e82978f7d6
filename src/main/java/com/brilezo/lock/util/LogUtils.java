/*
 * Writes info-level log lines under the tag "FLocker.Core", each prefixed with the given context's
 * package name.
 */
package com.brilezo.lock.util;

import android.content.Context;
import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void logMessage(Context context, String message) {
        Log.i("FLocker.Core", context.getPackageName() + ": " + message);
    }
}
