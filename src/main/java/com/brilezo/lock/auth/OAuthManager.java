package com.brilezo.lock.auth;

import com.telmerex.flocker.common.data.AppItem;

/**
 * Stand-in for the account (sign-in) service, which is not rebuilt here: there is no account
 * server and no token, so a refresh, sync, logout or state change has nothing to act on. The
 * settings' imports of manager.OAuthManager and oauth.OAuthManager are pointed here.
 */
public final class OAuthManager {

    private static OAuthManager instance;

    private OAuthManager() {
    }

    public static synchronized OAuthManager getInstance() {
        if (instance == null) {
            instance = new OAuthManager();
        }
        return instance;
    }

    public void refresh() {
    }

    public void setState(int state) {
    }

    public static void sync() {
    }

    public static void clearAll() {
    }

    public static void logoutTencent() {
    }

    public static void logoutSina() {
    }

    /** Forgets what the service kept for a scene before it is downloaded; there is nothing kept. */
    public void clear(int sceneId) {
    }

    /** Applies the account defaults of a first run: without an account there are none. */
    public static void applyDefaults() {
    }

    /** Signing in needs the account server, which is not rebuilt: there is nothing to start. */
    public static void startAuth() {
    }

    /** Reports a recommended app's download to the account service: without one, nothing is sent. */
    public void onDownloadStarted(AppItem app) {
    }
}
