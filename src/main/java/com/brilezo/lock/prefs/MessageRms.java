/*
 * Stores two message ids, the last under key 1001 and the next under key 2001; both read as 1
 * rather than 0 when unset, so an empty store yields 1.
 */
package com.brilezo.lock.prefs;

import android.content.Context;

public final class MessageRms {
    private KeyValueStore store;
    
    public MessageRms(Context context) {
        store = null;
        store = new KeyValueStore(context, "brilezo@message2.0");
    }
    
    public void release() {
        if (this.store != null) {
            this.store.close();
        }
        this.store = null;
    }
    
    public long getLastMessageId() {
        return this.store.getLong(1001, 1L);
    }
    
    public void setLastMessageId(long id) {
        this.store.putLong(1001, id);
    }
    
    public long getNextMessageId() {
        return this.store.getLong(2001, 1L);
    }
    
    public void setNextMessageId(long id) {
        this.store.putLong(2001, id);
    }
}
