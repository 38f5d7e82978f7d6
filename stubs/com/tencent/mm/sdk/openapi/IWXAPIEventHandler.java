/*
 * Stand-in for the WeChat open SDK (see StandInWXAPI): receives what WeChat sends the app.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
