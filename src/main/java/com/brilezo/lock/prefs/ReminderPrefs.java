package com.brilezo.lock.prefs;

import android.content.Context;

/**
 * A scene's reminder mode (the index chosen in its dialog, 0 until one is chosen) and when mode 1
 * was chosen. Every instance shares one store file; scene id n keeps its mode at key 2n and its
 * time at key 2n+1.
 */
public final class ReminderPrefs {
	KeyValueStore store;
	private final int id;

	public ReminderPrefs(Context context, int id) {
		store = new KeyValueStore(context, "ReminderRms1.0");
		this.id = id;
	}

	public final int getMode() {
		return store.getInt(2 * id, 0);
	}

	public final void setMode(int mode) {
		store.putInt(2 * id, mode);
	}

	public final void setTimestamp(long time) {
		store.putLong(2 * id + 1, time);
	}

	public final void release() {
		if (store != null) {
			store.close();
		}
		store = null;
	}
}
