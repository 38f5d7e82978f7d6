/*
 * Exposes the provider's "app" path as a content URI appended to the shared authority root URI.
 */
package com.telmerex.flocker.common.provider;

import android.net.Uri;
import android.provider.BaseColumns;

@SuppressWarnings("unused")
public final class AppContract implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(
            ProviderContract.authorityUri, "app");
}
