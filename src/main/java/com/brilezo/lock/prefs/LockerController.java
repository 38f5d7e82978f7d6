package com.brilezo.lock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The state shared with another locker: whether the other locker is enabled, and whether this
 * one must not run (runStop). An instance opens the store for the static calls until it is
 * closed or released.
 */
public final class LockerController {
    private static SharedPreferences store;

    public LockerController(Context context) {
        store = context.getSharedPreferences("locker_controller", Context.MODE_PRIVATE);
    }

    public static boolean isRunStop() {
        return store.getBoolean("run_stop", false);
    }

    public static boolean isLockerEnabled() {
        return store.getBoolean("locker_enabled", false);
    }

    public static void setLockerEnabled(boolean enabled) {
        store.edit().putBoolean("locker_enabled", enabled).commit();
    }

    public void close() {
        store = null;
    }

    public void release() {
        close();
    }
}
