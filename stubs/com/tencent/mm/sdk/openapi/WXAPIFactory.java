/*
 * Stand-in for the WeChat open SDK's factory (see StandInWXAPI): it hands every app the stand-in
 * API, whatever the context and app id.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI();
    }
}
