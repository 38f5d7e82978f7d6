package com.brilezo.lock.prefs;

import android.content.Context;

/**
 * The app positions last fetched from the server: 1000 long fetch time, 2000 String JSON.
 */
public final class PositionCache {
    private KeyValueStore store;

    public PositionCache(Context context) {
        store = new KeyValueStore(context, "RMS@brilezo_position");
    }

    public long getLastTime() {
        return store.getLong(1000, 0L);
    }

    public void save(long time, String json) {
        store.putLong(1000, time);
        store.putString(2000, json);
    }

    /**
     * store is not null-checked before close, so close must run at most once.
     */
    public void close() {
        store.close();
        store = null;
    }
}
