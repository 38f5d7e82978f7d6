package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's session entry point (an analytics service is not rebuilt):
 * the calls are accepted and nothing is recorded or sent.
 */
public final class s {
    private s() {
    }

    /** Prepares the agent before a session starts. */
    public static void b() {
    }

    /** Starts a session for the context under the API key. */
    public static void a(Context context, String key) {
    }
}
