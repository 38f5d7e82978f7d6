package com.telmerex.flocker.settings.util;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The WeChat API the app's WeChat entry hands its intents to.
 */
public final class WxApiProvider {
    public static IWXAPI createApi(Activity activity) {
        return WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
    }
}
