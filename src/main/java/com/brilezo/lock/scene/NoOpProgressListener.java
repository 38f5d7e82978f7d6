/*
 * Progress callback that ignores every update; SceneSyncManager attaches it to each download
 * request it enqueues.
 */
package com.brilezo.lock.scene;

import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.ProgressCallback;

final class NoOpProgressListener implements ProgressCallback {
    NoOpProgressListener() {
        super();
    }

    @Override
    public final void onProgress(DownloadRequest request, long bytesRead, long totalBytes) {
        // No-op
    }
}
