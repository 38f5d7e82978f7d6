package com.brilezo.lock.prefs;

import android.content.Context;

/**
 * State of the app-update download: the version code of each record id, and whether the update
 * was downloaded and installed.
 */
public final class DownloadRecord {
    KeyValueStore store;

    public DownloadRecord(Context context) {
        store = new KeyValueStore(context, "qi@game_download");
    }

    public int getVersionCode(int id) {
        return store.getInt(id * 100 + 1, 0);
    }

    public boolean isUpdated() {
        return store.getBoolean(2, false);
    }

    public void setUpdated(boolean updated) {
        store.putBoolean(2, updated);
    }

    public void setDownloaded(boolean downloaded) {
        store.putBoolean(3, downloaded);
    }

    public void release() {
        if (store != null) {
            store.close();
        }
        store = null;
    }
}
