/*
 * Receives a scene download's start, its combined byte progress and its final outcome.
 */
package com.brilezo.lock.diyscence1;

public interface SceneDownCallback {
    void onDownloadProgress(long done, long total);

    void onDownloadFinish(boolean success);

    void onDownloadStart();
}
