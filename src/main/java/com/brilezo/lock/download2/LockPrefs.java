/*
 * Thin wrapper that reads and writes int and boolean values under int keys in a named
 * KeyValueStore opened with the given Context.
 */
package com.brilezo.lock.download2;

import android.content.Context;

import com.brilezo.lock.prefs.KeyValueStore;

public final class LockPrefs {
    private KeyValueStore store;

    public LockPrefs(Context context) {
        this.store = new KeyValueStore(context, "DockLockv3@autodown123");
    }

    /**
     * A key with no stored value reads as 0.
     */
    public final int getInt(int key) {
        return this.store.getInt(key, 0);
    }

    /**
     * The store reference is dropped, so any later call on this object throws
     * NullPointerException.
     */
    public final void close() {
        this.store.close();
        this.store = null;
    }

    public final void putInt(int key, int value) {
        this.store.putInt(key, value);
    }

    public final void putBoolean(int key, boolean value) {
        this.store.putBoolean(key, value);
    }

    /** Each put is already written through, so nothing is left to write here. */
    public final void commit() {
    }
}
