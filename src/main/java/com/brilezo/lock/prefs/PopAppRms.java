/*
 * Records a pop-up's time and content in one store and reads them back under the same numeric
 * keys.
 */
package com.brilezo.lock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PopAppRms {
    private KeyValueStore store;
    
    public PopAppRms(Context context) {
        store = null;
        store = new KeyValueStore(context, "PopAppRms@v0318");
    }
    
    public void release() {
        if (this.store != null) {
            this.store.close();
        }
        this.store = null;
    }
    
    public long getPopTime() {
        return this.store.getLong(50593793, 0L);
    }
    
    /**
     * All three entries, a true flag plus the time and content, go through one editor and one
     * commit, so the time and content are written together.
     */
    public void savePopRecord(long time, String content) {
        SharedPreferences.Editor editor = this.store.edit();
        editor.putBoolean(String.valueOf(50593795), true);
        editor.putLong(String.valueOf(50593793), time);
        editor.putString(String.valueOf(50593796), content);
        editor.commit();
    }
    
    public String getPopContent() {
        return this.store.getString(50593796, "");
    }
}
