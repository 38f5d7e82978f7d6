/*
 * Keeps a plugin's code, flags and time in a store named "Pl_2.00" plus the app key, so each app
 * key has its own copy; all three read as 0 when unset.
 */
package com.brilezo.lock.prefs;

import android.content.Context;

public final class PluginRms {
	KeyValueStore store = null;

	public PluginRms(Context context, String appKey) {
		store = new KeyValueStore(context, "Pl_2.00" + appKey);
	}

	public final long getPluginTime() {
		return store.getLong(1002, 0L);
	}

	public final void setPluginTime(long time) {
		 store.putLong(1002, time);
	}

	public final int getPluginCode() {
		return store.getInt(1000, 0);
	}

	public final void setPluginCode(int code) {
		 store.putInt(1000, code);
	}

	public final int getPluginFlags() {
		return store.getInt(1001, 0);
	}

	public final void release() {
		if (store != null) {
			store.close();
		}
		store = null;
	}

	public final void setPluginFlags(int flags) {
		 store.putInt(1001, flags);
	}

}
