package com.brilezo.lock.diyscence1;

/**
 * Download events for one scene; progress gives bytes done, then the total.
 */
public interface SceneDownCallback {
    void onDownloadProgress(long j, long j2);

    void onDownloadFinish(boolean z);

    void onDownloadStart();
}
