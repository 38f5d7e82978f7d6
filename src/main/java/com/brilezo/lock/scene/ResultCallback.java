/*
 * Receives a finished download's success flag, request code and file path.
 */
package com.brilezo.lock.scene;

public interface ResultCallback {
    void onResult(boolean success, int code, String filePath);
}
