package com.brilezo.lock.scene;

/**
 * A screen waiting on the app update check through {@link ObserverManager}.
 */
public interface DownloadStateCallback {
    /** Whether the check got an answer from the update server. */
    void onDownloadStatus(boolean status);
}
