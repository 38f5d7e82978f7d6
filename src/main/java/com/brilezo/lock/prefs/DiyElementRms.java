/*
 * Stores one boolean per element id in a single shared store under key 1000 + id, so id 3 uses key
 * 1003, and an unset flag reads as false.
 */
package com.brilezo.lock.prefs;

import android.content.Context;

public final class DiyElementRms {
	KeyValueStore store = null;
	private int offset;

	public DiyElementRms(Context context, int id) {
		store = new KeyValueStore(context, "DiyElmentRms1.0");
		offset = 1000 + id;
	}

	public final void setFlag(boolean value) {
		 store.putBoolean(offset, value);
	}

	public final boolean isFlag() {
		return store.getBoolean(offset, false);
	}

	public final void release() {
		if (store != null) {
			store.close();
		}
		store = null;
	}
}
