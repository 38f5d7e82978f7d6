/*
 * Keeps lock screen settings in one store: privacy consent, lock and vibrate switches, a fail
 * count and limit, a start time and timestamp, tip flags, and several ranges of flags and ints
 * keyed by index or name. Its static methods do not use that store. They read and write lock texts
 * and flags in CachedPreferences' database preferences and derive the code type from its system
 * preferences, always through FLockerApp.appContext.
 */
package com.brilezo.lock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.CachedPreferences;

public final class LockSettingsRms {
	private KeyValueStore store;

	public LockSettingsRms(Context context) {
		store = new KeyValueStore(context, "LockRmsSet@v03");
	}

	public final void setPrivacyAccepted(boolean accepted) {
		 store.putBoolean(60000000, accepted);
	}

	public final boolean isPrivacyAccepted() {
		return store.getBoolean(60000000, false);
	}

	/**
	 * Commits straight away under the text of 58200000 + index, so index 3 uses "58200003", the
	 * same key getLockText reads.
	 */
	public static void setLockText(String text, int index) {
		CachedPreferences.getDatabasePreferences(FLockerApp.appContext).edit()
				.putString(String.valueOf(58200000 + index), text).commit();
	}

	public static String getLockText(int index) {
		return CachedPreferences.getDatabasePreferences(FLockerApp.appContext)
				.getString(String.valueOf(58200000 + index), "");
	}

	/**
	 * Flags keep their own range, 58100000 + index, apart from the texts.
	 */
	public static void setLockFlag(boolean flag, int index) {
		CachedPreferences.getDatabasePreferences(FLockerApp.appContext).edit()
				.putBoolean(String.valueOf(58100000 + index), flag).commit();
	}

	public final int getCounter(int index) {
		return store.getInt(521002 + index, 0);
	}

	public final long getTimestamp() {
		return store.getLong(680000, 0L);
	}

	/**
	 * The key is "511003" followed by the name; hasNamedFlag reads the same key and defaults to
	 * true.
	 */
	public final void setNamedFlag(String name, boolean flag) {
		SharedPreferences.Editor editor = store.edit();
		editor.putBoolean(String.valueOf(511003) + name, flag).commit();
	}

	public final void setTimestamp(long time) {
		 store.putLong(680000, time);
	}

	public final void release() {
		if (store != null) {
			store.close();
		}
		store = null;
	}

	public final boolean isTipShown(int index) {
		return store.getBoolean(560000 + index, false);
	}

	public final void setVibrateEnabled(boolean enabled) {
		 store.putBoolean(531003, enabled);
	}

	public final boolean isVibrateEnabled() {
		return store.getBoolean(531003, true);
	}

	public final void markTipShown(int index) {
		 store.putBoolean(560000 + index, true);
	}

	public final int getFailLimit() {
		return store.getInt(541002, 0);
	}

	public final int getFailCount() {
		return store.getInt(541001, 0);
	}

	public final void setFailCount(int count) {
		 store.putInt(541001, count);
	}

	/**
	 * An unset start time reads as the current time rather than 0, so callers see no elapsed time
	 * until one is stored.
	 */
	public final long getStartTime() {
		return store.getLong(580001, System.currentTimeMillis());
	}

	public final void setFailLimit(int limit) {
		 store.putInt(541002, limit);
	}

	public final void setLockEnabled(boolean enabled) {
		 store.putBoolean(5510001, enabled);
	}

	public final void setCounter(int index, int value) {
		 store.putInt(521002 + index, value);
	}

	public final void setItemEnabled(int index, boolean enabled) {
		 store.putBoolean(511001 + index, enabled);
	}

	public final boolean hasNamedFlag(String name) {
		return store.getPreferences().getBoolean(String.valueOf(511003) + name, true);
	}

	/**
	 * Stored under "521004" followed by the name; getNamedInt reads it back with a default of 0.
	 */
	public final void setNamedInt(String name, int value) {
		SharedPreferences.Editor editor = store.edit();
		editor.putInt(String.valueOf(521004) + name, value).commit();
	}

	public final int getNamedInt(String name) {
		return store.getPreferences().getInt(String.valueOf(521004) + name, 0);
	}

	public final void setStartTime(long time) {
		 store.putLong(580001, time);
	}

	public final int getBaseValue() {
		return store.getInt(570000, 0);
	}

	public final boolean isLockEnabled() {
		return store.getBoolean(5510001, false);
	}

	/**
	 * Writes 570000 + index, so index 0 is the same key that getBaseValue reads.
	 */
	public final void setValueAt(int index, int value) {
		 store.putInt(570000 + index, value);
	}

	public final boolean isItemEnabled(int index) {
		return store.getBoolean(511001 + index, true);
	}

	/**
	 * Number code wins when both preferences are on and gives 1; figure code alone gives 2;
	 * neither gives 0.
	 */
	public static int getCodeType() {
		int result = 0;
		CachedPreferences sp = CachedPreferences
				.getSystemPreferences(FLockerApp.appContext);
		if (sp.getBoolean("prefs_numbercode_enabled", false))
			result = 1;
		else if (sp.getBoolean("prefs_figurecode_enabled", false))
			result = 2;
		return result;
	}
}
