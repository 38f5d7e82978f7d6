/*
 * Keeps usage statistics in one store under fixed int keys, plus an open-ended range of slot
 * values. The entries are counters, flags, timestamps, and strings such as a config, token, record
 * and user id. Getters mostly default to 0, false or null; the exceptions are isWifiOnly, which
 * defaults to true, and getPolicyVersion, which defaults to 1. The clear methods write null, and
 * the time setters take no argument and record System.currentTimeMillis when called.
 */
package com.brilezo.lock.prefs;

import android.content.Context;

public final class StatisticRms {
    KeyValueStore store;
    
    public StatisticRms(Context context) {
        store = null;
        store = new KeyValueStore(context, "qi@game_statistic_2.0");
    }
    
    /**
     * Tolerates repeat calls; any other call afterwards throws NullPointerException.
     */
    public void release() {
        if (this.store != null) {
            this.store.close();
        }
        this.store = null;
    }
    
    public String getConfig() {
        return this.store.getString(18000, null);
    }
    
    /**
     * Writes null under key 18000, which matches getConfig's own null default.
     */
    public void clearConfig() {
        this.store.putString(18000, null);
    }
    
    public String getToken() {
        return this.store.getString(20000, null);
    }
    
    public void clearToken() {
        this.store.putString(20000, null);
    }
    
    /**
     * The pending count at 9000 is a different key from the slot range starting at 9000000.
     */
    public int getPendingCount() {
        return this.store.getInt(9000, 0);
    }
    
    public void setPendingCount(int count) {
        this.store.putInt(9000, count);
    }
    
    public int getRetryCount() {
        return this.store.getInt(6000, 0);
    }
    
    public void setRetryCount(int count) {
        this.store.putInt(6000, count);
    }
    
    public int getErrorCount() {
        return this.store.getInt(7000, 0);
    }
    
    public void setErrorCount(int count) {
        this.store.putInt(7000, count);
    }
    
    public int getDayCount() {
        return this.store.getInt(10000, 0);
    }
    
    public void setDayCount(int count) {
        this.store.putInt(10000, count);
    }
    
    public int getCount() {
        return this.store.getInt(25000, 0);
    }
    
    public void setCount(int count) {
        this.store.putInt(25000, count);
    }
    
    public String getRecord() {
        return this.store.getString(24000, null);
    }
    
    public void clearRecord() {
        this.store.putString(24000, null);
    }
    
    /**
     * The uploaded and reported flags default to false and use keys 5000 and 8000.
     */
    public boolean isUploaded() {
        return this.store.getBoolean(5000, false);
    }
    
    public void setUploaded(boolean value) {
        this.store.putBoolean(5000, value);
    }
    
    public boolean isReported() {
        return this.store.getBoolean(8000, false);
    }
    
    public void setReported(boolean value) {
        this.store.putBoolean(8000, value);
    }
    
    public String getUserId() {
        return this.store.getString(22000, null);
    }
    
    public void clearUserId() {
        this.store.putString(22000, null);
    }
    
    /**
     * Reads false until setFirstRun(true) has been stored.
     */
    public boolean isFirstRun() {
        return this.store.getBoolean(900, false);
    }
    
    public void setFirstRun(boolean value) {
        this.store.putBoolean(900, value);
    }
    
    public long getInstallTime() {
        return this.store.getLong(1000, 0L);
    }
    
    public void setInstallTime(long time) {
        this.store.putLong(1000, time);
    }
    
    public long getFirstTime() {
        return this.store.getLong(51000, 0L);
    }
    
    /**
     * Stamps the current wall-clock time in milliseconds; this class cannot store a chosen time
     * for this key.
     */
    public void setFirstTime() {
        this.store.putLong(51000, System.currentTimeMillis());
    }
    
    public long getLastOpenTime() {
        return this.store.getLong(53000, 0L);
    }
    
    /**
     * The open time at 53000 pairs with the source text at 53001, which is set separately.
     */
    public void setLastOpenTime() {
        this.store.putLong(53000, System.currentTimeMillis());
    }
    
    public String getLastOpenSource() {
        return this.store.getString(53001, null);
    }
    
    public void setLastOpenSource(String source) {
        this.store.putString(53001, source);
    }
    
    /**
     * The login, check, ping and sync stamps use keys 54000, 54002, 55001 and 55002.
     */
    public long getLastLoginTime() {
        return this.store.getLong(54000, 0L);
    }
    
    public void setLastLoginTime() {
        this.store.putLong(54000, System.currentTimeMillis());
    }
    
    public long getLastCheckTime() {
        return this.store.getLong(54002, 0L);
    }
    
    public void setLastCheckTime() {
        this.store.putLong(54002, System.currentTimeMillis());
    }
    
    public long getLastPingTime() {
        return this.store.getLong(55001, 0L);
    }
    
    public void setLastPingTime() {
        this.store.putLong(55001, System.currentTimeMillis());
    }
    
    public long getLastSyncTime() {
        return this.store.getLong(55002, 0L);
    }
    
    public void setLastSyncTime() {
        this.store.putLong(55002, System.currentTimeMillis());
    }
    
    public int getLaunchCount() {
        return this.store.getInt(2000, 0);
    }
    
    public void setLaunchCount(int count) {
        this.store.putInt(2000, count);
    }
    
    /**
     * Same effect as setLaunchCount(0).
     */
    public void resetLaunchCount() {
        this.store.putInt(2000, 0);
    }
    
    public int getUpdateCount() {
        return this.store.getInt(3000, 0);
    }
    
    /**
     * This class offers only a reset for the update count and never raises it.
     */
    public void resetUpdateCount() {
        this.store.putInt(3000, 0);
    }
    
    public int getSessionCount() {
        return this.store.getInt(4000, 0);
    }
    
    public void setSessionCount(int count) {
        this.store.putInt(4000, count);
    }
    
    /**
     * Defaults to true and can only be switched off through this class.
     */
    public boolean isWifiOnly() {
        return this.store.getBoolean(11000, true);
    }
    
    public void disableWifiOnly() {
        this.store.putBoolean(11000, false);
    }
    
    public boolean isRoaming() {
        return this.store.getBoolean(13000, false);
    }
    
    public void disableRoaming() {
        this.store.putBoolean(13000, false);
    }
    
    /**
     * There is no setter here, so this returns 1 unless some other writer has stored key 17000.
     */
    public int getPolicyVersion() {
        return this.store.getInt(17000, 1);
    }
    
    public void setBatchSize(int size) {
        this.store.putInt(15000, size);
    }
    
    public int getBatchSize() {
        return this.store.getInt(15000, 0);
    }
    
    /**
     * Slot n lives at 9000000 + n, so slot 12 reads key 9000012; an unset slot reads 0.
     */
    public int getSlotValue(int slot) {
        return this.store.getInt(9000000 + slot, 0);
    }
    
    public void setSlotValue(int slot, int value) {
        this.store.putInt(9000000 + slot, value);
    }
}
