package com.brilezo.lock.download;

public interface ProgressCallback {
    /** bytesRead of totalBytes are on storage (totalBytes is 0 when the server gave no length). */
    void onProgress(DownloadRequest request, long bytesRead, long totalBytes);
}
