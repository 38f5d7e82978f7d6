package com.brilezo.lock.auth;

/**
 * Stand-in for the account (sign-in) service, which is not rebuilt here: there is no account
 * server and no token, so a refresh has nothing to renew.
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

    /** Applies the account defaults of a first run: without an account there are none. */
    public static void applyDefaults() {
    }

    /** Signing in needs the account server, which is not rebuilt: there is nothing to start. */
    public static void startAuth() {
    }
}
