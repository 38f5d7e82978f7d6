/*
 * Holds the content URI for the "recommended_scenes" path; CONTENT_URI is the same Uri object
 * under an upper-case name.
 */
package com.telmerex.flocker.common.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RecommendedScenesContract implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(ProviderContract.authorityUri,
            "recommended_scenes");
    public static final Uri CONTENT_URI = contentUri;
}
