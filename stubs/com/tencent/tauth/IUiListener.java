/*
 * Stand-in for the Tencent (QQ) open SDK (see Tencent): told how a share ended.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(String message);

    void onCancel();
}
