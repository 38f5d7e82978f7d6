package com.brilezo.lock.scene;

/**
 * Answer of one SceneApi call: the parsed result, a non-OK HTTP answer, or an exception.
 */
public interface ApiCallback {
    void onSuccess(Object result);

    void onFailure(Object result);

    void onError(Exception error);
}
