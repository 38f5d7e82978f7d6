/*
 * Records notification state in one store: times and ids for numbered slots, four separate notify
 * times, and index-keyed title, body and extra strings. Slot N keeps its time at N*1000, and slots
 * 1 to 3 keep their id at N*1000 + 1. The four notify times sit between 27001 and 30001. Unset
 * numbers read as 0 and unset strings as an empty string.
 */
package com.brilezo.lock.prefs;

import android.content.Context;

public final class NotificationRms {
    private KeyValueStore store;
    
    public NotificationRms(Context context) {
        store = null;
        store = new KeyValueStore(context, "qigm_lock@notificationV24");
    }
    
    /**
     * The null check lets release run more than once; any getter or setter called afterwards
     * throws NullPointerException.
     */
    public void release() {
        if (this.store != null) {
            this.store.close();
        }
        this.store = null;
    }
    
    public long getSlotTime1() {
        return this.store.getLong(1000, 0L);
    }
    
    public void setSlotTime1(long time) {
        this.store.putLong(1000, time);
    }
    
    public long getSlotTime2() {
        return this.store.getLong(2000, 0L);
    }
    
    public void setSlotTime2(long time) {
        this.store.putLong(2000, time);
    }
    
    public long getSlotTime3() {
        return this.store.getLong(3000, 0L);
    }
    
    public void setSlotTime3(long time) {
        this.store.putLong(3000, time);
    }
    
    public long getSlotTime7() {
        return this.store.getLong(7000, 0L);
    }
    
    public void setSlotTime7(long time) {
        this.store.putLong(7000, time);
    }
    
    public long getSlotTime8() {
        return this.store.getLong(8000, 0L);
    }
    
    public void setSlotTime8(long time) {
        this.store.putLong(8000, time);
    }
    
    public long getSlotId1() {
        return this.store.getLong(1001, 0L);
    }
    
    public void setSlotId1(long id) {
        this.store.putLong(1001, id);
    }
    
    public long getSlotId2() {
        return this.store.getLong(2001, 0L);
    }
    
    public void setSlotId2(long id) {
        this.store.putLong(2001, id);
    }
    
    public long getSlotId3() {
        return this.store.getLong(3001, 0L);
    }
    
    public void setSlotId3(long id) {
        this.store.putLong(3001, id);
    }
    
    /**
     * Titles start at 4000, bodies at 5000 and extras at 6000, so indexes 0 to 999 stay in their
     * own range; title index 1000 would land on 5000, the body at index 0.
     */
    public String getTitleAt(int index) {
        return this.store.getString(4000 + index, "");
    }
    
    public void setTitleAt(int index, String title) {
        this.store.putString(4000 + index, title);
    }
    
    /**
     * The A to D times step down by 1000 per letter: A at 30001, B at 29001, C at 28001 and D at
     * 27001.
     */
    public long getNotifyTimeA() {
        return this.store.getLong(30001, 0L);
    }
    
    public void setNotifyTimeA(long time) {
        this.store.putLong(30001, time);
    }
    
    public long getNotifyTimeB() {
        return this.store.getLong(29001, 0L);
    }
    
    public void setNotifyTimeB(long time) {
        this.store.putLong(29001, time);
    }
    
    public long getNotifyTimeC() {
        return this.store.getLong(28001, 0L);
    }
    
    public void setNotifyTimeC(long time) {
        this.store.putLong(28001, time);
    }
    
    public long getNotifyTimeD() {
        return this.store.getLong(27001, 0L);
    }
    
    public void setNotifyTimeD(long time) {
        this.store.putLong(27001, time);
    }
    
    /**
     * The body at index 2 uses key 5002; index 2000 would reach 7000, the slot 7 time.
     */
    public String getBodyAt(int index) {
        return this.store.getString(5000 + index, "");
    }
    
    public void setBodyAt(int index, String body) {
        this.store.putString(5000 + index, body);
    }
    
    public String getExtraAt(int index) {
        return this.store.getString(6000 + index, "");
    }
    
    public void setExtraAt(int index, String extra) {
        this.store.putString(6000 + index, extra);
    }
}
