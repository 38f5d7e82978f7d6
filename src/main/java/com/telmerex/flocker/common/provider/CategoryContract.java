/*
 * Holds the content URI for the "category" path; CONTENT_URI is the same Uri object under an
 * upper-case name.
 */
package com.telmerex.flocker.common.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CategoryContract implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(
            ProviderContract.authorityUri, "category");
    public static final Uri CONTENT_URI = contentUri;
}
