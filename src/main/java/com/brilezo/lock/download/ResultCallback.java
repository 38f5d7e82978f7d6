package com.brilezo.lock.download;

/**
 * The end of one MultiDownTask: whether the file is complete, the request it ran, whether the
 * server refused the address (no point in retrying it) and the bytes counted.
 */
interface ResultCallback {
    void onResult(boolean success, UrlMirrorPicker request, boolean refused, long bytes);
}
