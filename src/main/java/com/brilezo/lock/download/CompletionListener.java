package com.brilezo.lock.download;

public interface CompletionListener {
    /**
     * A queued request ended: success when its file is complete; refused when the server turned
     * the address down (bad status or address), not when the connection failed.
     */
    void onDownloadEnd(DownloadRequest request, boolean success, boolean refused);
}
