package com.brilezo.lock.prefs;

import android.content.Context;

/**
 * The app's stored configuration; reset clears all of it.
 */
public final class ConfigRms {
    KeyValueStore store;

    public ConfigRms(Context context) {
        store = new KeyValueStore(context, "qi@game_config");
    }

    public void reset() {
        store.edit().clear().commit();
    }

    public void release() {
        if (store != null) {
            store.close();
        }
        store = null;
    }
}
