package com.telmerex.flocker.settings.auth;

import android.app.Activity;

/**
 * Stand-in for the Tencent (QQ) sign-in: the sign-in service is not rebuilt, so authorize
 * always reports that no sign-in happened and stores no token.
 */
public final class TencentAuthHelper {
    private final AuthListener listener;

    public TencentAuthHelper(Activity activity, AuthListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        listener.onAuthFailed("Tencent sign-in is not available");
    }
}
