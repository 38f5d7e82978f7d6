package com.brilezo.lock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmerex.statistics.rms.RMS;

/**
 * One SharedPreferences file under int keys, each stored as its decimal text (key 1001 is "1001").
 * The typed getters and setters go through {@link RMS}, whose setters commit at once, so callers
 * never commit; edit() hands out an editor for batched writes that the caller commits.
 */
public final class KeyValueStore {
    /** The keyless float lives under this name, apart from the numbered keys. */
    private static final String FLOAT_KEY = "float";

    private RMS rms;
    private SharedPreferences preferences;

    public KeyValueStore(Context context, String name) {
        rms = new RMS(context, name);
        preferences = context.getSharedPreferences(name,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public int getInt(int key, int defaultValue) {
        return rms.getIntofRMS(key, defaultValue);
    }

    public long getLong(int key, long defaultValue) {
        return rms.getLongofRMS(key, defaultValue);
    }

    public String getString(int key, String defaultValue) {
        return rms.getStringofRMS(key, defaultValue);
    }

    public boolean getBoolean(int key, boolean defaultValue) {
        return rms.getBooleanofRMS(key, defaultValue);
    }

    public void putInt(int key, int value) {
        rms.addRecord(key, value);
    }

    public void putLong(int key, long value) {
        rms.addRecord(key, value);
    }

    /** A null value removes the key, so the getter returns its default again. */
    public void putString(int key, String value) {
        rms.addRecord(key, value);
    }

    public void putBoolean(int key, boolean value) {
        rms.addRecord(key, value);
    }

    public float getFloat() {
        return preferences.getFloat(FLOAT_KEY, 1f);
    }

    public void putFloat(float value) {
        preferences.edit().putFloat(FLOAT_KEY, value).commit();
    }

    public SharedPreferences.Editor edit() {
        return rms.getEidtor();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** Drops the references only; the values stay in the file. */
    public void close() {
        rms.closeRMS();
        preferences = null;
    }
}
