/*
 * Keeps int values indexed from 0 in one store under key 1000 + index, so index 2 uses key 1002
 * and an unset entry reads as 0.
 */
package com.brilezo.lock.prefs;

import android.content.Context;

public final class DownWordsRms {
    private int offset = 1000;
    private KeyValueStore store;
    
    public DownWordsRms(Context context) {
        store = null;
        store = new KeyValueStore(context, "RMS@brilezo_downwords");
    }
    
    /**
     * store is nulled after close without a null check, so a second release or any later call
     * throws NullPointerException.
     */
    public void release() {
        store.close();
        store = null;
    }
    
    public int getValue(int index) {
        return store.getInt(offset + index, 0);
    }
    
    public void setValue(int index, int value) {
        store.putInt(offset + index, value);
    }
}
