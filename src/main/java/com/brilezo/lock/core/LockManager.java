package com.brilezo.lock.core;

import android.content.Context;

/**
 * Created once per process by FLockerApp; holds the application context.
 */
public final class LockManager {
    final Context context;

    public LockManager(Context context) {
        this.context = context;
    }
}
