/*
 * Callback interface that reports progress as a current count out of a total.
 */
package com.brilezo.lock.download2;

public interface ProgressListener {
    void onProgress(int current, int total);
}
