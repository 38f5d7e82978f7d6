/*
 * Hands the share to ShareQQActivity by passing every shared field as an intent extra. It then
 * forwards activity results to that activity's static Tencent instance. Each constructor call
 * stores the new helper in the static authHandler, so the latest helper receives the screen's
 * results.
 */
package com.telmerex.flocker.settings.share;

import android.app.Activity;
import android.content.Intent;

import com.telmerex.flocker.settings.ShareQQActivity;

/**
 * Way 5: QQ, through ShareQQActivity and the Tencent SDK.
 */
public class ShareWayQQHelper extends ShareHelper {
    /** The helper of the last way-5 screen, which gets that screen's activity results. */
    public static ShareHelper authHandler;

    public ShareWayQQHelper(Activity activity, ShareAuthListener listener) {
        super(activity, listener);
        authHandler = this;
    }

    @Override
    public void share() {
        activity.startActivity(new Intent(activity, ShareQQActivity.class)
                .putExtra("ShareTitle", title).putExtra("ShareContent", content)
                .putExtra("ShareImagePath", imagePath).putExtra("ShareLinkUrl", linkUrl)
                .putExtra("ShareType", shareType).putExtra("ShareSceneId", sceneId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // tencent is static and set outside this class; while it is null the result is dropped.
        if (ShareQQActivity.tencent != null) {
            ShareQQActivity.tencent.onActivityResult(requestCode, resultCode, data);
        }
    }
}
