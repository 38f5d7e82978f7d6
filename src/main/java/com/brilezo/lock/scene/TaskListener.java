/*
 * Notified by BaseSceneTask: onLoaded on SUCCESS, otherwise onError with the code.
 */
package com.brilezo.lock.scene;

public interface TaskListener {
    void onLoaded();

    void onError(Enum<ResultCode> error);
}
