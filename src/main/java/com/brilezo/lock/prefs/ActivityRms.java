/*
 * Stores one activity's record in a KeyValueStore whose name ends with an app key, so each app key
 * gets its own copy. The record holds text fields, times, a count, a mode and three flags, each
 * under a fixed int key from 1000 to 1013. Every getter uses the same key as a matching setter.
 * Getters fall back to zero, false or an empty string when nothing is stored.
 */
package com.brilezo.lock.prefs;

import android.content.Context;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.AppUtils;

public final class ActivityRms {
	private KeyValueStore store = null;
	private String suffix;

	/**
	 * The suffix is derived from AppConfig.appContext, not from the passed context, which is used
	 * only to open the store.
	 */
	public ActivityRms(Context context) {
		if (AppConfig.appContext != null) {
			suffix = AppUtils.getAppKey(AppConfig.appContext);
		}
		store = new KeyValueStore(context, "qiV2@game_Act" + suffix);
	}

	/**
	 * When given the app key that the other constructor derives, this opens the same store.
	 */
	public ActivityRms(Context context, String appKey) {
		this.suffix = appKey;
		store = new KeyValueStore(context, "qiV2@game_Act" + suffix);
	}

	public final void setMode(int mode) {
		 store.putInt(1013, mode);
	}

	public final long getEndTime() {
		return store.getLong(1011, 0L);
	}

	public final boolean isEnabled() {
		return store.getBoolean(1007, false);
	}

	public final void setStartTime(long time) {
		 store.putLong(1010, time);
	}

	public final void setEnabled(boolean enabled) {
		 store.putBoolean(1007, enabled);
	}

	public final void setIconUrl(String url) {
		 store.putString(1005, url);
	}

	public final long getStartTime() {
		return store.getLong(1010, 0L);
	}

	public final void setCount(long count) {
		 store.putLong(1006, count);
	}

	public final int getMode() {
		return store.getInt(1013, 0);
	}

	public final void setName(String name) {
		 store.putString(1004, name);
	}

	public final void setDuration(long duration) {
		 store.putLong(1012, duration);
	}

	public final void setTitle(String title) {
		 store.putString(1000, title);
	}

	public final String getIconUrl() {
		return store.getString(1005, "");
	}

	public final void setFinished() {
		 store.putBoolean(1008, true);
	}

	public final boolean isFinished() {
		return store.getBoolean(1008, false);
	}

	public final void setEndTime(long time) {
		 store.putLong(1011, time);
	}

	public final void setShown() {
		 store.putBoolean(1001, true);
	}

	public final String getTitle() {
		return store.getString(1000, "");
	}

	public final boolean isShown() {
		return store.getBoolean(1001, false);
	}

	/**
	 * After this, store is null, so any later getter or setter throws NullPointerException; the
	 * null check lets release itself run again.
	 */
	public final void release() {
		if (store != null) {
			store.close();
		}
		store = null;
	}
}
