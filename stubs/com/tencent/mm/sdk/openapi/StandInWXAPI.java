/*
 * Stand-in for the WeChat open SDK, a share and sign-in service that no registry serves and that
 * is not rebuilt here. There is no WeChat app: an intent that reaches the app's WeChat entry
 * carries a response when it has the int extra "errCode" (a BaseResp.ErrCode), else a request.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public final class StandInWXAPI implements IWXAPI {
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null) {
            return false;
        }
        if (intent.hasExtra("errCode")) {
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
        } else {
            handler.onReq(new BaseReq());
        }
        return true;
    }
}
