package com.brilezo.lock.prefs;

import android.content.Context;

/**
 * State of the app-update download: per record id the version code, name, release notes,
 * download address and status (0 none or cancelled, 2 downloading, 3 failed, 4 downloaded), and
 * whether the update was downloaded and installed.
 */
public final class DownloadRecord {
    KeyValueStore store;

    public DownloadRecord(Context context) {
        store = new KeyValueStore(context, "qi@game_download");
    }

    public int getVersionCode(int id) {
        return store.getInt(id * 100 + 1, 0);
    }

    public String getVersionName(int id) {
        return store.getString(id * 100 + 2, null);
    }

    public String getContent(int id) {
        return store.getString(id * 100 + 3, null);
    }

    public String getUrl(int id) {
        return store.getString(id * 100 + 4, null);
    }

    public int getStatus(int id) {
        return store.getInt(id * 100 + 5, 0);
    }

    public void setStatus(int id, int status) {
        store.putInt(id * 100 + 5, status);
    }

    /** A new release to download under this id; its status starts again at 0. */
    public void setRelease(int id, int versionCode, String versionName, String content, String url) {
        store.putInt(id * 100 + 1, versionCode);
        store.putString(id * 100 + 2, versionName);
        store.putString(id * 100 + 3, content);
        store.putString(id * 100 + 4, url);
        setStatus(id, 0);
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
