/*
 * Stand-in for the WeChat open SDK, a share and sign-in service that no registry serves and that
 * is not rebuilt here (see StandInWXAPI).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    /** Hands the request or response that the intent carries to the handler; false when it carries neither. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
