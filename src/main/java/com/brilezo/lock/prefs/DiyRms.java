/*
 * Holds lock screen settings in one named store: enable flags, labels, two codes, sound, vibrate,
 * auto start, priority, mode, a scale, and two index-keyed ranges of int and long settings. Most
 * values go through KeyValueStore's typed accessors under fixed int keys. The prefixed-string pair
 * builds string keys and talks to the raw SharedPreferences. Several getters have non-zero
 * defaults, so an empty store does not read as everything off.
 */
package com.brilezo.lock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilezo.lock.config.AppConfig;

public final class DiyRms {
	private KeyValueStore store;

	/**
	 * Opens the same store as the other constructor, using the global AppConfig.appContext.
	 */
	public DiyRms() {
		this(AppConfig.appContext);
	}

	public DiyRms(Context context) {
		store = new KeyValueStore(context, "brilezo_lock@DiyRmsv01");
	}

	public final String getSecondaryLabel() {
		return store.getString(2228737, null);
	}

	public final void setSecondaryLabel(String value) {
		 store.putString(2228737, value);
	}

	public final boolean isAutoStart() {
		return store.getBoolean(2228484, true);
	}

	public final void setPrimaryEnabled(boolean value) {
		 store.putBoolean(2162689, value);
	}

	public final boolean isTertiaryEnabled() {
		return store.getBoolean(2162691, true);
	}

	/**
	 * Int settings sit at 3211264 + key and long settings at 3276800 + key, 65536 apart. For
	 * example, key 5 maps to 3211269 here and 3276805 in setLongSetting, and keys from 0 to 65535
	 * keep the two ranges apart.
	 */
	public final void setIntSetting(int key, int value) {
		 store.putInt(3211264 + key, value);
	}

	public final void setSound(boolean value) {
		 store.putBoolean(2229008, value);
	}

	public final boolean isSound() {
		return store.getBoolean(2229008, true);
	}

	public final boolean isVibrate() {
		return store.getBoolean(2228993, false);
	}

	public final void setAutoStart(boolean value) {
		 store.putBoolean(2228484, value);
	}

	/**
	 * Unset codes fall back to fixed strings: "100000" here and "200000" for the first code.
	 */
	public final String getSecondCode() {
		return store.getString(131074, "100000");
	}

	public final void setSecondaryEnabled(boolean value) {
		 store.putBoolean(2162690, value);
	}

	public final void setLongSetting(int key, long value) {
		 store.putLong(3276800 + key, value);
	}

	public final int getMode() {
		return store.getInt(2228485, 0);
	}

	public final void setTertiaryLabel(String value) {
		 store.putString(131075, value);
	}

	public final void setQuaternaryLabel(String value) {
		 store.putString(131076, value);
	}

	public final boolean isSecondaryEnabled() {
		return store.getBoolean(2162690, true);
	}

	public final String getQuaternaryLabel() {
		return store.getString(131076, null);
	}

	public final boolean isQuaternaryEnabled() {
		return store.getBoolean(2162692, true);
	}

	public final void setVibrate(boolean value) {
		 store.putBoolean(2228993, value);
	}

	/**
	 * getFloat and putFloat take no key, so getScale and setScale pair up only through
	 * KeyValueStore's own choice of entry.
	 */
	public final float getScale() {
		return store.getFloat();
	}

	/**
	 * An unset priority reads as -1, so callers can tell it apart from a stored 0.
	 */
	public final int getPriority() {
		return store.getInt(2228483, -1);
	}

	public final String getTertiaryLabel() {
		return store.getString(131075, null);
	}

	public final void setAlias(String value) {
		 store.putString(2228481, value);
	}

	public final void setPriority(int value) {
		 store.putInt(2228483, value);
	}

	public final boolean isPrimaryEnabled() {
		return store.getBoolean(2162689, true);
	}

	public final void setFirstCode(String value) {
		 store.putString(131073, value);
	}

	public final void setScale(float value) {
		 store.putFloat(value);
	}

	public final void setMode(int value) {
		 store.putInt(2228485, value);
	}

	public final String getFirstCode() {
		return store.getString(131073, "200000");
	}

	public final void setLabel(String value) {
		 store.putString(2228738, value);
	}

	public final String getAlias() {
		return store.getString(2228481, "");
	}

	public final String getLabel() {
		return store.getString(2228738, null);
	}

	public final void setSecondCode(String value) {
		 store.putString(131074, value);
	}

	public final int getIntSetting(int key) {
		return store.getInt(3211264 + key, 0);
	}

	/**
	 * The key is the text "65536" followed by the argument, so "abc" reads the entry "65536abc";
	 * an unset entry gives an empty string.
	 */
	public final String getPrefixedString(String password) {
		return store.getPreferences().getString(String.valueOf(65536) + password, "");
	}

	/**
	 * Commits straight away through its own editor instead of KeyValueStore's typed put methods.
	 */
	public final void setPrefixedString(String key, String value) {
		SharedPreferences.Editor editor = store.edit();
		editor.putString(String.valueOf(65536) + key, value).commit();
	}

	public final long getLongSetting(int key) {
		return store.getLong(3276800 + key, 0L);
	}

	public final void setTertiaryEnabled(boolean value) {
		 store.putBoolean(2162691, value);
	}

	public final void setQuaternaryEnabled(boolean value) {
		 store.putBoolean(2162692, value);
	}

	public final void release() {
		if (store != null) {
			store.close();
		}
		store = null;
	}
}
