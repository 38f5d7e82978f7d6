/*
 * Stand-in for the Tencent (QQ) open SDK, a share and sign-in service that no registry serves and
 * that is not rebuilt here. There is no QQ app to hand a share to: shareToQQ prints what it was
 * given ("[Tencent] share to QQ ...") and tells the listener the share is done; no sign-in result
 * ever comes back.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        StringBuilder share = new StringBuilder("[Tencent] share to QQ (app " + appId + ")");
        for (String key : params.keySet()) {
            share.append(' ').append(key).append('=').append(params.get(key));
        }
        System.out.println(share);
        listener.onComplete(params);
    }

    /** A result of the QQ app's activity: none comes back from the stand-in. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
