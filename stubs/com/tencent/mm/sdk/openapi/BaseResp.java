/*
 * Stand-in for the WeChat open SDK (see StandInWXAPI): WeChat's answer to a share or sign-in the
 * app sent, by its error code.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = 1;
        int ERR_AUTH_DENIED = 2;
    }

    public int errCode;
}
