/*
 * Caches one logo's path, download time, URL and MD5 text in a single store under keys 1000, 2000,
 * 3000 and 4000. The string getters return null and the time returns 0 when unset, so callers can
 * tell a missing value from an empty one.
 */
package com.brilezo.lock.prefs;

import android.content.Context;

public final class LogoRms {
    private KeyValueStore store;
    
    public LogoRms(Context context) {
        store = null;
        store = new KeyValueStore(context, "RMS@brilezo_logo");
    }
    
    /**
     * Has no null check, so a second release or any call after it throws NullPointerException.
     */
    public void release() {
        this.store.close();
        this.store = null;
    }
    
    public String getLogoPath() {
        return this.store.getString(1000, null);
    }
    
    public void setLogoPath(String path) {
        this.store.putString(1000, path);
    }
    
    public long getLogoTime() {
        return this.store.getLong(2000, 0L);
    }
    
    public void setLogoTime(long time) {
        this.store.putLong(2000, time);
    }
    
    public String getLogoUrl() {
        return this.store.getString(3000, null);
    }
    
    public void setLogoUrl(String url) {
        this.store.putString(3000, url);
    }
    
    public String getLogoMd5() {
        return this.store.getString(4000, null);
    }
    
    public void setLogoMd5(String md5) {
        this.store.putString(4000, md5);
    }
}
