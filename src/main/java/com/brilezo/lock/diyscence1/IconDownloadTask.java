/*
 * Progress receiver attached to each icon download, holding its resId; it ignores every progress
 * update.
 */
package com.brilezo.lock.diyscence1;

import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.ProgressCallback;

final class IconDownloadTask implements ProgressCallback {
    String resId;

    IconDownloadTask(String resId) {
        this.resId = resId;
    }

    @Override
    public final void onProgress(DownloadRequest downloadRequest, long bytesRead, long totalBytes) {
    }
}
