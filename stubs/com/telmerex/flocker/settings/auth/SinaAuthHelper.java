package com.telmerex.flocker.settings.auth;

import android.app.Activity;

/**
 * Stand-in for the Sina Weibo sign-in: the sign-in service is not rebuilt, so authorize always
 * reports that no sign-in happened and stores no token.
 */
public final class SinaAuthHelper {
    private final AuthListener listener;

    public SinaAuthHelper(Activity activity, AuthListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        listener.onAuthFailed("Sina sign-in is not available");
    }
}
