package com.telmerex.flocker.settings.auth;

/**
 * Stand-in (the Tencent and Sina sign-in SDKs are not rebuilt): told when a sign-in did not
 * happen.
 */
public interface AuthListener {
    void onAuthFailed(String message);
}
