/*
 * Saves two strings in one store, the primary under key 1000 and the secondary under key 2000;
 * this class has no reader for them.
 */
package com.brilezo.lock.prefs;

import android.content.Context;

public final class HomeKeyRms {
	private KeyValueStore store;
	private final int keyPrimary;
	private final int keySecondary;

	public HomeKeyRms(Context context) {
		super();
		keyPrimary = 1000;
		keySecondary = 2000;
		store = new KeyValueStore(context, "RMS@brilezo_homekey");
	}

	public final void release() {
		store.close();
		store = null;
	}

	public final void setPrimary(String value) {
		 store.putString(1000, value);
	}

	public final void setSecondary(String value) {
		 store.putString(2000, value);
	}
}
