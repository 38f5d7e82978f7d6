package com.telmerex.flocker.common.provider;

import android.net.Uri;

/**
 * Root content URI of the lock provider.
 */
public final class ProviderContract {
    /**
     * Every contract URI is built from this authority, so changing it moves all of them.
     */
    private static final String AUTHORITY = "com.brilezo.lock.dandelion";
    private static final String CONTENT_URI = "content://" + AUTHORITY;
    public static final Uri authorityUri = Uri.parse(CONTENT_URI);
}
